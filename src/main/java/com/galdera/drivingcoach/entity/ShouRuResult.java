/*
 * Holds an int flag, totalMoney and totalPage as text, and a list of ShouRuMessage; nothing here
 * computes the totals from the list.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class ShouRuResult {
	private int flag;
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
	public ArrayList<ShouRuMessage> getList() {
		return list;
	}
	/**
	 * Stores the list reference itself, not a copy, so later changes to that list show through
	 * getList.
	 */
	public void setList(ArrayList<ShouRuMessage> list) {
		this.list = list;
	}

}
