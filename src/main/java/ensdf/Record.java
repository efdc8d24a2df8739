package ensdf;

import java.util.Vector;

import nds.util.Str;

/**
 * One ENSDF record: its line and the continuation and comment lines that follow it. Columns are
 * ENSDF's, 1-based and inclusive; fields are read from the first line and trimmed, and a short
 * line reads as blank.
 */
public class Record {

	/**
	 * Element 0 is always the record's own line; every field is read from it alone.
	 */
	protected Vector<String> lines = new Vector<String>();

	public Record(String line) {
		lines.add(line);
	}

	// first line included
	public Vector<String> lines() {
		return lines;
	}

	protected String col(int from, int to) {
		return col(lines.get(0), from, to);
	}

	protected static String col(String line, int from, int to) {
		// Padding to `to` first lets a short line read as blanks rather than throw; e.g.
		// col(77,77) on a 60-character line gives "".
		return Str.fixLineLength(line, to).substring(from - 1, to).trim();
	}

	// the value of s with its uncertainty field ds
	protected static double x(String s, String ds) {
		// The text is parsed again on every call; nothing is cached.
		return new SDS2XDX(s, ds).x();
	}

	protected static double dx(String s, String ds) {
		return new SDS2XDX(s, ds).dx();
	}

	public String ES() {
		return col(10, 19);
	}

	public String DES() {
		return col(20, 21);
	}

	// -1 when ES is not a number
	public double EF() {
		// DEF needs no such guard, because SDS2XDX gives dx 0 for a value that is not numeric.
		return Str.isNumeric(ES()) ? x(ES(), DES()) : -1;
	}

	public double DEF() {
		return dx(ES(), DES());
	}

	public String flag() {
		return col(77, 77);
	}

	public String coinS() {
		return col(78, 78);
	}

	public String q() {
		return col(80, 80);
	}
}
