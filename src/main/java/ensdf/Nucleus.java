/*
 * Splits a NUCID into mass number A, taken from its leading digits, and atomic number Z, the index
 * of the remaining symbol in SYMBOLS.
 */
package ensdf;

/**
 * Mass and atomic numbers from a NUCID such as "152SM", " 60CO", "1H" or "60Ni"; "NN" is the
 * neutron (Z=0). Z is -1 for an unknown symbol.
 */
public class Nucleus {

	private static final String[] SYMBOLS = { "NN", "H", "HE", "LI", "BE", "B", "C", "N", "O", "F", "NE",
			"NA", "MG", "AL", "SI", "P", "S", "CL", "AR", "K", "CA", "SC", "TI", "V", "CR", "MN", "FE", "CO",
			"NI", "CU", "ZN", "GA", "GE", "AS", "SE", "BR", "KR", "RB", "SR", "Y", "ZR", "NB", "MO", "TC", "RU",
			"RH", "PD", "AG", "CD", "IN", "SN", "SB", "TE", "I", "XE", "CS", "BA", "LA", "CE", "PR", "ND", "PM",
			"SM", "EU", "GD", "TB", "DY", "HO", "ER", "TM", "YB", "LU", "HF", "TA", "W", "RE", "OS", "IR", "PT",
			"AU", "HG", "TL", "PB", "BI", "PO", "AT", "RN", "FR", "RA", "AC", "TH", "PA", "U", "NP", "PU", "AM",
			"CM", "BK", "CF", "ES", "FM", "MD", "NO", "LR", "RF", "DB", "SG", "BH", "HS", "MT", "DS", "RG", "CN",
			"NH", "FL", "MC", "LV", "TS", "OG" };

	/**
	 * Both stay -1 when the NUCID has no leading digits or its symbol is not listed; "NN" alone
	 * gives A -1 and Z 0.
	 */
	private int A = -1, Z = -1;

	public Nucleus(String NUCID) {
		String id = NUCID.trim().toUpperCase();
		int i = 0;
		while (i < id.length() && Character.isDigit(id.charAt(i))) {
			i++;
		}
		if (i > 0) {
			A = Integer.parseInt(id.substring(0, i));
		}
		String symbol = id.substring(i).trim();
		// Example: " 60co" becomes "60CO", the digits end at i=2 so A is 60, and "CO" sits at
		// index 27, giving Z 27.
		for (int z = 0; z < SYMBOLS.length; z++) {
			if (SYMBOLS[z].equals(symbol)) {
				Z = z;
			}
		}
	}

	public int A() {
		return A;
	}

	public int Z() {
		return Z;
	}
}
