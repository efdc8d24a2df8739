package nds.ensdf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Vector;

import nds.util.Str;

public class EnsdfUtil {

	// seconds per half-life unit
	private static final LinkedHashMap<String, Double> T12_UNITS = new LinkedHashMap<String, Double>();
	static {
		// Julian-free tropical year: 365.2422 x 86400 = 31556926.08 s.
		T12_UNITS.put("Y", 365.2422 * 86400);
		T12_UNITS.put("D", 86400.0);
		T12_UNITS.put("H", 3600.0);
		T12_UNITS.put("M", 60.0);
		T12_UNITS.put("S", 1.0);
		// Keys are upper case, and the lookup upper-cases its argument, so "ms" finds "MS".
		T12_UNITS.put("MS", 1.0E-3);
		T12_UNITS.put("US", 1.0E-6);
		T12_UNITS.put("NS", 1.0E-9);
		T12_UNITS.put("PS", 1.0E-12);
		T12_UNITS.put("FS", 1.0E-15);
		T12_UNITS.put("AS", 1.0E-18);
	}

	// 0 when the text is not a number
	public static float s2f(String s) {
		try {
			// Unlike Str.isNumeric, this accepts "NaN", "Infinity" and "1d". A null s is caught
			// and gives 0.
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Seconds per unit of a half-life; -1 for anything else, widths such as EV or KEV included.
	 */
	public static double T12UnitMultiplier(String unit) {
		Double f = T12_UNITS.get(unit.trim().toUpperCase());
		return f == null ? -1 : f;
	}

	/**
	 * "S(2n)=12345.6 {I12}": no "=" when the label is empty, no braces when ds is empty.
	 */
	public static String printValueAsComment(String label, String s, String ds) throws IOException {
		// Example: ("", "12", "3") gives "12 {I3}".
		String out = label.isEmpty() ? s : label + "=" + s;
		if (!ds.isEmpty()) {
			out += " {I" + ds + "}";
		}
		return out;
	}

	/**
	 * Every line is written with its length fixed to 80 (blank lines stay empty and only blanks
	 * are ever cut); with convertComments, a 'C' in col 7 becomes 'c'.
	 */
	public static void cleanENSDFFile(String filename, String newfilename, boolean convertComments) throws IOException {
		Vector<String> lines = Str.readFile(new File(filename));
		PrintWriter out = new PrintWriter(new File(newfilename));
		for (String line : lines) {
			// Lines of only blanks become empty rather than 80 blanks.
			if (line.trim().isEmpty()) {
				line = "";
			} else if (line.length() < 80) {
				line = Str.fixLineLength(line, 80);
			} else {
				// Only trailing blanks are cut, and never below 80. An 85-character line with 3
				// trailing blanks becomes 82 long, its text past col 80 kept.
				line = Str.fixLineLength(line.stripTrailing(), Math.max(80, line.stripTrailing().length()));
			}
			// Col 7 is index 6. Any non-empty line is at least 80 long by now, so the length test
			// only skips empty lines.
			if (convertComments && line.length() > 6 && line.charAt(6) == 'C') {
				line = Str.replace(line, 6, 1, "c");
			}
			out.write(line + "\n");
		}
		out.close();
	}
}
