package ame;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.LinkedHashMap;

import ensdf.Nucleus;
import nds.util.Str;

/**
 * One AME table: the entries of the mass file joined with the two reaction files by A and Z, and
 * the mass-excess covariances. File names are resolved against the working folder.
 */
public class AMETable {

	/**
	 * An empty name until the constructor sets it.
	 */
	private String name = "";
	/**
	 * Keyed by key(A, Z), e.g. "56 26". Iteration follows first appearance across all loaded
	 * files.
	 */
	private LinkedHashMap<String, AMEEntry> entryMap = new LinkedHashMap<String, AMEEntry>();
	// "A1 Z1 A2 Z2" (both orders) -> covariance in keV^2
	private LinkedHashMap<String, Double> covarMap = new LinkedHashMap<String, Double>();

	// value keys that may get a deduced uncertainty, and the (dA, dZ) of the second nuclide; QB's
	// partner depends on the entry's mode and is set in checkUncertainty
	private static final String[] D_KEYS = { "QB", "SN", "SP", "QA", "S2N", "S2P", "Q2B", "QEP", "QBN",
			"Q4B", "QDA", "QPA", "QNA" };
	/**
	 * Row i is the (dA, dZ) for D_KEYS[i], so both arrays must keep the same length and order. SN
	 * of A=56, Z=26 pairs with 55 26.
	 */
	private static final int[][] D_PARTNERS = { { 0, 1 }, { -1, 0 }, { -1, -1 }, { -4, -2 }, { -2, 0 }, { -2, -2 },
			{ 0, 2 }, { -1, -2 }, { -1, 1 }, { 0, 4 }, { -2, -1 }, { -3, -1 }, { -3, -2 } };

	public AMETable(String name) {
		this.name = name;
	}

	// a line is an entry when the N and Z fields (offsets 4-9, 9-14) are integers
	public void loadMassFile(String filename) throws IOException {
		for (String line : Str.readFile(new File(filename))) {
			if (!isInteger(copy(line, 4, 9)) || !isInteger(copy(line, 9, 14)))
				continue;
			AMEEntry entry = new AMEEntry();
			entry.setMassValues(line);
			// A later line with the same A and Z replaces the earlier entry. Loading the mass file
			// after a Q-value file therefore drops the Q values already joined to that entry.
			entryMap.put(key(entry.A(), entry.Z()), entry);
		}
	}

	public void loadSNQValueFile(String filename) throws IOException {
		loadQValueFile(filename, false);
	}

	public void loadS2NQValueFile(String filename) throws IOException {
		loadQValueFile(filename, true);
	}

	// a line is an entry when the A and Z fields (offsets 1-4, 8-11) are integers; its values go to
	// the entry of the same A and Z, a new one when the mass file had none
	private void loadQValueFile(String filename, boolean isS2N) throws IOException {
		for (String line : Str.readFile(new File(filename))) {
			// copy trims and gives "" past the end, so short or heading lines fail isInteger and
			// are skipped.
			String AS = copy(line, 1, 4), ZS = copy(line, 8, 11);
			if (!isInteger(AS) || !isInteger(ZS))
				continue;
			int A = Integer.parseInt(AS), Z = Integer.parseInt(ZS);
			AMEEntry entry = getEntry(A, Z);
			if (entry == null) {
				entry = new AMEEntry();
				entryMap.put(key(A, Z), entry);
			}
			if (isS2N)
				entry.setS2NQValues(line);
			else
				entry.setSNQValues(line);
		}
	}

	// one "A1 Z1 A2 Z2 value" a line; blank lines and lines starting with # are skipped
	public void loadCovarFile(String filename) throws IOException {
		for (String line : Str.readFile(new File(filename))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			// A line with fewer than five fields, or with a non-number, throws and ends the load.
			// Pairs read before it stay in the map.
			int A1 = Integer.parseInt(f[0]), Z1 = Integer.parseInt(f[1]);
			int A2 = Integer.parseInt(f[2]), Z2 = Integer.parseInt(f[3]);
			double value = Double.parseDouble(f[4]);
			// Stored under both orders so covar needs no ordering of its arguments. A repeated
			// pair keeps the last value read.
			covarMap.put(key(A1, Z1) + " " + key(A2, Z2), value);
			covarMap.put(key(A2, Z2) + " " + key(A1, Z1), value);
		}
	}

	public AMEEntry getEntry(int A, int Z) {
		return entryMap.get(key(A, Z));
	}

	public AMEEntry getEntry(String NUCID) {
		int[] AZ = parseAZ(NUCID);
		return getEntry(AZ[0], AZ[1]);
	}

	public static int[] parseAZ(String NUCID) {
		Nucleus nucleus = new Nucleus(NUCID);
		return new int[] { nucleus.A(), nucleus.Z() };
	}

	/**
	 * The uncertainty to two significant digits when they read 25 or less, else to one (both
	 * half-up); the value to the same decimal place when it has more decimals. "-6547.921","0.536"
	 * gives "-6547.9","0.5".
	 */
	public static String[] roundValues(String valS, String uncS) {
		BigDecimal val = new BigDecimal(valS.trim());
		BigDecimal unc = new BigDecimal(uncS.trim());
		// Uncertainty "260" rounds to 2.6E+2; 26 is over 25, so it becomes 3E+2 and prints "300".
		// Value "1234.5" then gets scale -2 and prints "1200".
		BigDecimal rounded = unc.round(new MathContext(2, RoundingMode.HALF_UP));
		// the two digits read as an integer: 0.54 gives 54
		if (rounded.unscaledValue().abs().intValue() > 25)
			rounded = unc.round(new MathContext(1, RoundingMode.HALF_UP));
		// Only removes decimals: "12" with "0.5" stays "12", never "12.0".
		if (val.scale() > rounded.scale())
			val = val.setScale(rounded.scale(), RoundingMode.HALF_UP);
		return new String[] { val.toPlainString(), rounded.toPlainString() };
	}

	/**
	 * A copy of the entry in which a numeric value with an empty or zero uncertainty gets
	 * sqrt(var1 + var2 - 2 cov12) of its two nuclides' mass excesses, marked "(D)", when both
	 * variances are in the covariance table.
	 */
	public AMEEntry checkUncertainty(AMEEntry entry) {
		if (entry == null)
			return null;
		// Works on a clone, so the table's own entry keeps its original uncertainties.
		AMEEntry out = entry.clone();
		int A = entry.A(), Z = entry.Z();
		for (int i = 0; i < D_KEYS.length; i++) {
			String valS = entry.get(D_KEYS[i]).trim(), uncS = entry.get("D" + D_KEYS[i]).trim();
			// && binds before ||. A non-numeric uncertainty such as "LT" counts as present, and
			// the value is left alone.
			boolean noUnc = uncS.isEmpty() || Str.isNumeric(uncS) && Double.parseDouble(uncS) == 0;
			if (!Str.isNumeric(valS) || !noUnc)
				continue;
			int A2 = A + D_PARTNERS[i][0], Z2 = Z + D_PARTNERS[i][1];
			// The table gives QB's partner as (A, Z+1), used for B- mode; every other mode uses
			// (A, Z-1).
			if (D_KEYS[i].equals("QB") && !entry.qb_mode().equals("B-"))
				Z2 = Z - 1;
			// Variances are the diagonal pairs "A Z A Z".
			Double var1 = covar(A, Z, A, Z), var2 = covar(A2, Z2, A2, Z2), cov = covar(A, Z, A2, Z2);
			if (var1 == null || var2 == null)
				continue;
			if (cov == null)
				cov = 0.0;
			// var1=4, var2=9, cov=1 gives sqrt(11)=3.3166, written "3.32(D)".
			double unc = Math.sqrt(var1 + var2 - 2 * cov);
			// three significant digits, trailing zeros kept: 1 gives 1.00
			BigDecimal d = BigDecimal.valueOf(unc).round(new MathContext(3, RoundingMode.HALF_UP));
			// Pads to three digits: 1.0 rounds to precision 2, scale 1; setScale(2) gives "1.00".
			// 1234.5 becomes 1.23E+3, already three digits, and prints "1230".
			d = d.setScale(d.scale() + 3 - d.precision());
			out.put("D" + D_KEYS[i], d.toPlainString() + "(D)");
		}
		return out;
	}

	private Double covar(int A1, int Z1, int A2, int Z2) {
		return covarMap.get(key(A1, Z1) + " " + key(A2, Z2));
	}

	private static String key(int A, int Z) {
		return A + " " + Z;
	}

	private static boolean isInteger(String s) {
		// An optional sign and at least one digit; blank fails.
		return s.matches("[+-]?\\d+");
	}

	// the trimmed columns [start, end) of the line, "" past its end
	private static String copy(String line, int start, int end) {
		if (start >= line.length())
			return "";
		return line.substring(start, Math.min(end, line.length())).trim();
	}
}
