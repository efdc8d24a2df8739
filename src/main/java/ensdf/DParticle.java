/*
 * Reads the fields of a delayed-particle record by column; the intensity accessors pass RIS with
 * DRIS to x and dx.
 */
package ensdf;

// Delayed-particle record (D, the particle in col 9)
public class DParticle extends Record {

	public DParticle(String line) {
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

	public String EIS() {
		return col(32, 39);
	}

	public double EIF() {
		// An empty uncertainty string is passed, since this record has none for this field.
		return x(EIS(), "");
	}

	public String TS() {
		return col(40, 49);
	}

	public String DTS() {
		return col(50, 55);
	}

	public String LS() {
		return col(56, 64);
	}
}
