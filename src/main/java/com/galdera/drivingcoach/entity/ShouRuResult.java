package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class ShouRuResult {
	private int flag;
	/**
	 * totalMoney and totalPage are Strings held apart from list; nothing here derives them from
	 * its entries.
	 */
	private String totalMoney;
	private String totalPage;
	private ArrayList<ShouRuMessage> list;
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public ArrayList<ShouRuMessage> getList() {
		return list;
	}
	public void setList(ArrayList<ShouRuMessage> list) {
		this.list = list;
	}

}
