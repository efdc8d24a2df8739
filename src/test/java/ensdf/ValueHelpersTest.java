/*
 * Tests the value-formatting helpers: XDX2SDS writes a number and uncertainty as ENSDF strings
 * under an error limit, SDS2XDX reads them back, scales them and trims digits; then string tools
 * in Str, and comment and file clean-up helpers in EnsdfUtil.
 */
package ensdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nds.ensdf.EnsdfUtil;
import nds.util.Str;

class ValueHelpersTest {

	private static String sds(XDX2SDS x) {
		// Joins value and uncertainty in the usual value(uncertainty) form, for easy comparison.
		return x.s() + "(" + x.ds() + ")";
	}

	@Test
	void xdx2sdsKeepsTheUncertaintyUnderTheLimit() {
		// 0.034 is 34 in the third decimal, above the limit of 25, so one digit is dropped:
		// 123.46(3); with limit 99, 34 is kept.
		assertEquals("123.46(3)", sds(new XDX2SDS(123.456, 0.034, 25)));
		assertEquals("123.456(34)", sds(new XDX2SDS(123.456, 0.034, 99)));
		assertEquals("1234.0(30)", sds(new XDX2SDS(1234, 3, 99)));
		assertEquals("1235(30)", sds(new XDX2SDS(1234.5, 30, 25)));
		assertEquals("12.3(3)", sds(new XDX2SDS(12.34f, 0.3f, 25)));
		assertEquals("0.4(35)", sds(new XDX2SDS(0.35, 3.5, 35)));
		// Upper and lower uncertainties that round to different digits stay asymmetric; 0.5 and
		// 0.46 both round to 5, so the result is symmetric.
		assertEquals("10.0(+5-3)", sds(new XDX2SDS(10.0, 0.5, 0.3, 25)));
		assertEquals("10.0(5)", sds(new XDX2SDS(10.0, 0.5, 0.46, 25)));
		// A zero uncertainty is written as an empty string.
		assertEquals("11()", sds(new XDX2SDS(11.0, 0, 25)));
	}

	@Test
	void sds2xdxReadsUncertaintyInUnitsOfTheLastDigit() {
		SDS2XDX s = new SDS2XDX("123.45", "12");
		assertEquals(123.45, s.x(), 1e-9);
		// The uncertainty counts in units of the value's last digit: 12 on 123.45 is 0.12, and 12
		// on 1.23E4 is 1200.
		assertEquals(0.12, s.dx(), 1e-12);
		s = new SDS2XDX("1.23E4", "12");
		assertEquals(12300, s.x(), 1e-9);
		assertEquals(1200, s.dx(), 1e-9);
		s = new SDS2XDX("123.45", "+12-10");
		assertEquals(0.12, s.dxu(), 1e-12);
		assertEquals(0.10, s.dxl(), 1e-12);
		// For an asymmetric uncertainty, dx is the mean of the upper and lower parts: (0.12 +
		// 0.10) / 2.
		assertEquals(0.11, s.dx(), 1e-12);
		s = new SDS2XDX("50", "LT");
		assertEquals(50, s.x());
		assertEquals(0, s.dx());
		// A value in parentheses does not parse as a number and reads as 0.
		assertEquals(0, new SDS2XDX("(50)", "5").x());
	}

	@Test
	void multiplyWritesAgainAtTheErrorLimit() {
		// Scaling by 0.001 moves the decimal point, so 1500(15) becomes 1.500(15) and the
		// uncertainty digits stay the same.
		SDS2XDX s = new SDS2XDX("1500", "15").multiply(0.001f);
		assertEquals("1.500", s.s());
		assertEquals("15", s.ds());
		s = new SDS2XDX("2.0", "+5-3").multiply(10);
		assertEquals("20", s.s());
		assertEquals("+5-3", s.ds());
		// A limit word such as GT passes through multiply unchanged.
		s = new SDS2XDX("1500", "GT").multiply(0.001f);
		assertEquals("1.500", s.s());
		assertEquals("GT", s.ds());
	}

	@Test
	void checkUncertaintyCutsDigitsBeyondTheInputs() {
		// With the third argument 1, both results below end at one decimal, and the uncertainty is
		// rounded to match: 707 becomes 7, and +707-2 becomes +7-1.
		SDS2XDX s = SDS2XDX.checkUncertainty("11.000", "707", 1, 25);
		assertEquals("11.0", s.s());
		assertEquals("7", s.ds());
		s = SDS2XDX.checkUncertainty("11.046", "+707-2", 1, 25);
		assertEquals("11.0", s.s());
		assertEquals("+7-1", s.ds());
		// With 2, 11.05 keeps its two decimals and the uncertainty 3.
		s = SDS2XDX.checkUncertainty("11.05", "3", 2, 25);
		assertEquals("11.05", s.s());
		assertEquals("3", s.ds());
	}

	@Test
	void strNumbersAndEnsdfLines() {
		assertTrue(Str.isNumeric("-1.5E-3"));
		assertTrue(Str.isNumeric(".5"));
		assertFalse(Str.isNumeric(""));
		assertFalse(Str.isNumeric("NaN"));
		assertFalse(Str.isNumeric("1d"));
		// Str.replace takes a 0-based start and a length; "cd" is overwritten by X padded to two
		// characters.
		assertEquals("abX ef", Str.replace("abcdef", 2, 2, "X"));
		// A start past the end pads with blanks, and only the first character of the text fits the
		// length of 1.
		assertEquals("ab      X", Str.replace("ab", 8, 1, "XYZ"));
		// The nuclide ID is upper-cased and right-aligned in five columns, followed by the record
		// type.
		assertEquals("152SM  Q", Str.makeENSDFLinePrefix("152Sm", "Q"));
		assertEquals("  1H  cQ", Str.makeENSDFLinePrefix("1H", "cQ"));
		String text = "$" + "word ".repeat(30);
		var lines = Str.makeENSDFLines("152SM", "cQ", text);
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("152SM cQ $word"));
		assertTrue(lines.get(1).startsWith("152SM2cQ word"));
		assertTrue(lines.get(2).startsWith("152SM3cQ word"));
		for (String line : lines) {
			assertEquals(80, line.length());
		}
		// The text from column 10 onward, joined again, must give back the original words.
		assertEquals(text.trim(), String.join(" ", lines.stream().map(l -> l.substring(9).trim()).toList()));
		assertEquals("1.5", Str.removeEndZeros("1.500"));
		assertEquals("2", Str.removeEndZeros("2.00"));
		// Only zeros after a decimal point are removed.
		assertEquals("1500", Str.removeEndZeros("1500"));
	}

	@Test
	void printValueAsComment() throws Exception {
		assertEquals("S(2n)=12345.6 {I12}", EnsdfUtil.printValueAsComment("S(2n)", "12345.6", "12"));
		// With an empty name and uncertainty, only the value is returned.
		assertEquals("12345.6", EnsdfUtil.printValueAsComment("", "12345.6", ""));
	}

	@Test
	void cleanFixesLineLengthAndComments(@TempDir java.io.File dir) throws Exception {
		java.nio.file.Path in = dir.toPath().resolve("in.ens"), out = dir.toPath().resolve("out.ens");
		String longLine = "152SM  L 0.0" + " ".repeat(68) + "X";
		java.nio.file.Files.write(in, java.util.List.of("152SM C  short", "   ", "152SM  L 1.0" + " ".repeat(75), longLine));
		EnsdfUtil.cleanENSDFFile(in.toString(), out.toString(), true);
		var lines = java.nio.file.Files.readAllLines(out);
		assertEquals(Str.fixLineLength("152SM c  short", 80), lines.get(0));
		assertEquals("", lines.get(1));
		assertEquals(Str.fixLineLength("152SM  L 1.0", 80), lines.get(2));
		// An 81-character line with text in its last column is written out unchanged.
		assertEquals(longLine, lines.get(3));
	}
}
