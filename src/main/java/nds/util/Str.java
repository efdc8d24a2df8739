package nds.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * String helpers for fixed-column ENSDF lines and plain text files. Columns in comments are
 * ENSDF's, 1-based; positions in arguments are 0-based string offsets.
 */
public class Str {

	/**
	 * A plain decimal with optional sign, dot and exponent, e.g. "-12", "1.5", ".5", "1.2E-3";
	 * "", "NaN" and "1d" are not.
	 */
	public static boolean isNumeric(String s) {
		// "1." and "+.5E+3" pass, a lone "." does not, and null gives false.
		return s != null && s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	}

	public static Vector<String> readFile(File f) throws IOException {
		// Read as UTF-8 with line endings removed; bytes that are not valid UTF-8 throw an
		// IOException.
		return new Vector<String>(Files.readAllLines(f.toPath()));
	}

	/**
	 * Lines that are blank after trim separate blocks and are dropped, so no block is empty.
	 */
	public static Vector<Vector<String>> splitStringBlock(Vector<String> lines) {
		Vector<Vector<String>> blocks = new Vector<Vector<String>>();
		Vector<String> block = new Vector<String>();
		for (String line : lines) {
			if (line.trim().isEmpty()) {
				if (block.size() > 0) {
					blocks.add(block);
				}
				block = new Vector<String>();
			} else {
				block.add(line);
			}
		}
		// A last block with no blank line after it is still kept.
		if (block.size() > 0) {
			blocks.add(block);
		}
		return blocks;
	}

	/**
	 * Overwrites [pos, pos+len) of the line with s, left-aligned and padded with blanks or cut to
	 * len; the line is padded first when it is shorter than pos+len.
	 */
	public static String replace(String line, int pos, int len, String s) {
		// Padding first keeps substring(pos + len) in range; replace("ab", 4, 2, "x") gives "ab  x
		// ".
		line = fixLineLength(line, Math.max(line.length(), pos + len));
		return line.substring(0, pos) + fixLineLength(s, len) + line.substring(pos + len);
	}

	public static String fixLineLength(String line, int len) {
		if (line.length() >= len) {
			return line.substring(0, len);
		}
		return line + " ".repeat(len - line.length());
	}

	/**
	 * Columns 1-8 of a record: A right-aligned in 1-3, the element symbol upper-case in 4-5, col 6
	 * blank and the type right-aligned in 7-8, e.g. ("152Sm","Q") gives "152SM  Q".
	 */
	public static String makeENSDFLinePrefix(String NUCID, String type) {
		String id = NUCID.trim().toUpperCase();
		int i = 0;
		while (i < id.length() && Character.isDigit(id.charAt(i))) {
			i++;
		}
		String A = id.substring(0, i);
		// A is not cut when longer than 3, nor is a type longer than 2; ("1H","Q") gives "  1H
		// Q".
		return " ".repeat(Math.max(0, 3 - A.length())) + A + fixLineLength(id.substring(i), 2) + " "
				+ " ".repeat(Math.max(0, 2 - type.length())) + type;
	}

	/**
	 * The text word-wrapped into cols 10-80; continuation lines carry '2'..'9','A'..'Z' in col 6.
	 */
	public static Vector<String> makeENSDFLines(String NUCID, String type, String text) {
		Vector<String> out = new Vector<String>();
		// Prefix plus blank is 9 characters, so text starts at col 10 and 71 characters fit up to
		// col 80.
		String prefix = makeENSDFLinePrefix(NUCID, type) + " ";
		String marks = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String rest = text.trim();
		while (!rest.isEmpty()) {
			int cut = rest.length();
			if (cut > 71) {
				// Breaks at the last blank at or before index 71, so no line holds more than 71
				// characters of text. With no blank there, the line is cut hard at 71.
				cut = rest.lastIndexOf(' ', 71);
				if (cut <= 0) {
					cut = 71;
				}
			}
			String p = prefix;
			if (out.size() > 0) {
				// Col 6 is index 5. The first continuation gets '2', and after 'Z' the marks start
				// again at '2'.
				p = replace(prefix, 5, 1, String.valueOf(marks.charAt((out.size() - 1) % marks.length())));
			}
			out.add(fixLineLength(p + rest.substring(0, cut), 80));
			// trim drops the blank the break was made at.
			rest = rest.substring(cut).trim();
		}
		return out;
	}

	/**
	 * Trailing zeros after a dot are removed, then a bare dot: "1.500" gives "1.5", "2.00" gives "2".
	 */
	public static String removeEndZeros(String s) {
		if (s.indexOf('.') < 0) {
			// With no dot, zeros are significant and stay: "1500" is unchanged.
			return s;
		}
		s = s.replaceAll("0+$", "");
		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * The path without its extension, e.g. "/data/152.ens" gives "/data/152".
	 */
	public static String fileNamePrefix(String filename) {
		int dot = filename.lastIndexOf('.');
		// A dot in a folder name, as in "/data.v/152", is not taken as an extension.
		if (dot > filename.lastIndexOf(File.separatorChar)) {
			return filename.substring(0, dot);
		}
		return filename;
	}
}
