/*
 * Checks DataType's static string tests: number formats with their ranges, positivity with and
 * without zero, and allowed or forbidden character sets.
 */
package wfc.facility.eform3.eform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTypeTest {
	@Test
	public void numbersAreChecked() {
		assertTrue(DataType.isDouble("1.5"));
		// A comma is not accepted as a decimal separator.
		assertFalse(DataType.isDouble("1,5"));
		assertTrue(DataType.isInteger("12"));
		assertFalse(DataType.isInteger("12.0"));
		// 3000000000 is above the int maximum of 2147483647 but within long.
		assertFalse(DataType.isInteger("3000000000"));
		assertTrue(DataType.isLong("3000000000"));
		assertFalse(DataType.isLong("x"));
		// The flag decides whether zero counts: "0" passes with true and fails with false, and
		// "-1" fails either way.
		assertTrue(DataType.isPositiveNumber("0", true));
		assertFalse(DataType.isPositiveNumber("0", false));
		assertTrue(DataType.isPositiveNumber("0.1", false));
		assertFalse(DataType.isPositiveNumber("-1", true));
	}

	@Test
	public void charactersAreChecked() {
		assertTrue(DataType.isDefinitePatternString("abc", "abcd"));
		assertFalse(DataType.isDefinitePatternString("abe", "abcd"));
		// A null string passes the allowed-character check.
		assertTrue(DataType.isDefinitePatternString(null, "abcd"));
		assertTrue(DataType.isWithoutDefinitePatternString("abc", "<>"));
		assertFalse(DataType.isWithoutDefinitePatternString("a<b", "<>"));
		// Letters and digits are valid. Other characters pass only when listed, as "_" here, so a
		// space fails.
		assertTrue(DataType.isValidString("a_b", "_"));
		assertTrue(DataType.isValidString("Ab9"));
		assertFalse(DataType.isValidString("a b"));
	}
}
