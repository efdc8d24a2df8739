/*
 * Reads the fields of an alpha record by column; ID and DID pass the RI string and its uncertainty
 * to x and dx.
 */
package ensdf;

// Alpha record (A)
public class Alpha extends Record {

	public Alpha(String line) {
		super(line);
	}

	public String RIS() {
		return col(22, 29);
	}

	public double ID() {
		return x(RIS(), DRIS());
	}

	public String DRIS() {
		return col(30, 31);
	}

	public double DID() {
		return dx(RIS(), DRIS());
	}

	public String HFS() {
		return col(32, 39);
	}

	public String DHFS() {
		return col(40, 41);
	}
}
