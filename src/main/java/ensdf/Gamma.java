/*
 * Reads the fields of a G record by column; each numeric accessor passes a value string with its
 * uncertainty string to x or dx. The Check grouping and output read the E, RI, M and MR strings
 * from here.
 */
package ensdf;

// Gamma record (G)
public class Gamma extends Record {

	public Gamma(String line) {
		super(line);
	}

	public String RIS() {
		return col(22, 29);
	}

	public double RID() {
		return x(RIS(), DRIS());
	}

	public String DRIS() {
		return col(30, 31);
	}

	public double DRID() {
		return dx(RIS(), DRIS());
	}

	public String MS() {
		return col(32, 41);
	}

	public String MRS() {
		return col(42, 49);
	}

	public String DMRS() {
		return col(50, 55);
	}

	public String CCS() {
		return col(56, 62);
	}

	public double CCF() {
		return x(CCS(), DCCS());
	}

	public String DCCS() {
		return col(63, 64);
	}

	public double DCCF() {
		return dx(CCS(), DCCS());
	}

	public String TIS() {
		return col(65, 74);
	}

	public double syTID() {
		return x(TIS(), DTIS());
	}

	public String DTIS() {
		return col(75, 76);
	}

	public double DsyTID() {
		return dx(TIS(), DTIS());
	}
}
