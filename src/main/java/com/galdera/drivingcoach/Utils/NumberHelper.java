/*
 * Formats an int with at least two digits.
 */
package com.galdera.drivingcoach.Utils;

/**
 * 辅助方法，用来补齐前面0的
 * 
 * 
 */
public class NumberHelper {
	/**
	 * Example: 5 gives "05", 12 gives "12", 123 gives "123".
	 */
	public static String LeftPad_Tow_Zero(int number) {
		java.text.DecimalFormat format = new java.text.DecimalFormat("00");
		return format.format(number);
	}

}
