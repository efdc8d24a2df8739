/*
 * Reads the fields of an E record by column; each numeric accessor passes a value string with its
 * uncertainty string to x or dx.
 */
package ensdf;

// EC and beta-plus record (E)
public class ECBP extends Record {

	public ECBP(String line) {
		super(line);
	}

	// the beta-plus intensity IB
	public double IBD() {
		// Reads cols 22-29 and 30-31 directly, with no string accessor for them.
		return x(col(22, 29), col(30, 31));
	}

	public String IES() {
		return col(32, 39);
	}

	public double IED() {
		return x(IES(), DIES());
	}

	public String DIES() {
		return col(40, 41);
	}

	public double DIED() {
		return dx(IES(), DIES());
	}

	public String ITS() {
		return col(65, 74);
	}

	public double ITD() {
		return x(ITS(), DITS());
	}

	public String DITS() {
		return col(75, 76);
	}

	public double DITD() {
		return dx(ITS(), DITS());
	}
}
