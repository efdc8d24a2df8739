/*
 * Reads the fields of a B record by column; ID and DID pass RIS and DRIS to x and dx, and unique
 * reads cols 78-79.
 */
package ensdf;

// Beta-minus record (B)
public class Decay extends Record {

	public Decay(String line) {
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

	public String LOGFTS() {
		return col(42, 49);
	}

	public String DLOGFTS() {
		return col(50, 55);
	}

	public String unique() {
		return col(78, 79);
	}
}
