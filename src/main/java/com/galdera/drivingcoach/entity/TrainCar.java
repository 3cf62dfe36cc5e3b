/*
 * Holds eleven values, eight Strings and three ints, set all at once by its only constructor and
 * also exposed as public fields with matching getters and setters.
 */
package com.galdera.drivingcoach.entity;

public class TrainCar {
	/**
	 * The fields are public, so any code can change them directly without going through the
	 * setters.
	 */
	public String State;
	public int ImgFont;
	public String Month;
	public String Time;
	public String Hour;
	public String Name;
	public int ImgS;
	public String Item;
	public String ImgPic;
	public String ImgPicM;
	public int ImgBackRound;

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public int getImgFont() {
		return ImgFont;
	}

	public void setImgFont(int imgFont) {
		ImgFont = imgFont;
	}

	public String getMonth() {
		return Month;
	}

	public void setMonth(String month) {
		Month = month;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getHour() {
		return Hour;
	}

	public void setHour(String hour) {
		Hour = hour;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getImgS() {
		return ImgS;
	}

	public void setImgS(int imgS) {
		ImgS = imgS;
	}

	public String getItem() {
		return Item;
	}

	public void setItem(String item) {
		Item = item;
	}

	public String getImgPic() {
		return ImgPic;
	}

	public void setImgPic(String imgPic) {
		ImgPic = imgPic;
	}

	public String getImgPicM() {
		return ImgPicM;
	}

	public void setImgPicM(String imgPicM) {
		ImgPicM = imgPicM;
	}

	public int getImgBackRound() {
		return ImgBackRound;
	}

	public void setImgBackRound(int imgBackRound) {
		ImgBackRound = imgBackRound;
	}

	/**
	 * Because this is the only constructor, the class has no no-argument constructor, so every
	 * TrainCar must be built with all eleven arguments in this order; swapping two adjacent String
	 * arguments still compiles and stores each value in the wrong field.
	 */
	public TrainCar(String state, int imgFont, String month, String time,
			String hour, String name, int imgS, String item, String imgPic,
			String imgPicM, int imgBackRound) {
		super();
		State = state;
		ImgFont = imgFont;
		Month = month;
		Time = time;
		Hour = hour;
		Name = name;
		ImgS = imgS;
		Item = item;
		ImgPic = imgPic;
		ImgPicM = imgPicM;
		ImgBackRound = imgBackRound;
	}

}
