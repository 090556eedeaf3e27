/*
 * Validates strings by test-parsing them as Double, Integer or Long and by checking their
 * characters against an allowed or a forbidden set; parse failures come back as false instead of
 * an exception.
 */
package wfc.facility.eform3.eform;

/**
 * 数据类型验证
 */ 

public class DataType {

	// 是否是双精度
	public static boolean isDouble(String strDouble) {
		try {
			new Double(strDouble);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	// 是否是整型
	public static boolean isInteger(String strInteger) {
		try {
			Integer i = new Integer(strInteger);
			Double d = new Double(strInteger);
			// True only when both parses succeed and agree; "12" passes, while "12.0" fails at the
			// Integer parse.
			if (i.doubleValue() == d.doubleValue()) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	// 是否是长整型
	public static boolean isLong(String strLong) {
		try {
			Long l = new Long(strLong);
			Double d = new Double(strLong);
			// Same test with the Long range, so "3000000000" passes here but fails isInteger.
			if (l.doubleValue() == d.doubleValue()) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	// 是否是正数
	public static boolean isPositiveNumber(String strNumber, boolean isContainZero) {
		try {
			Double d = new Double(strNumber);
			// With isContainZero "0" gives true, without it false; negative values always give
			// false.
			if (isContainZero) {
				if (d >= 0) {
					return true;
				} else {
					return false;
				}
			} else {
				if (d > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	// 判断字串是否只由定义好的字符组成
	public static boolean isDefinitePatternString(String str, String strPattern) {
		// A null string or a null pattern counts as a match.
		if ((str == null) || (strPattern == null)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (strPattern.indexOf(str.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	// 判断字串是否不含任何定义好的字符
	public static boolean isWithoutDefinitePatternString(String str, String strPattern) {
		if ((str == null) || (strPattern == null)) {
			return true;
		}
		// Stops at the first forbidden character found in str.
		for (int i = 0; i < strPattern.length(); i++) {
			if (str.indexOf(strPattern.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	// 是否只由字母、数字及其他指定字符组成
	public static boolean isValidString(String str, String strOtherValidate) {
		String strValidate = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		// Extra allowed characters are appended, so isValidString("a_b", "_") is true.
		strValidate += strOtherValidate;
		return isDefinitePatternString(str, strValidate);
	}

	// 是否只由字母、数字组成
	public static boolean isValidString(String str) {
		return isValidString(str, "");
	}
}
