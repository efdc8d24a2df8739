/*
 * Reads the fields of an N record by column, and the fields of the PN record that ENSDF appends to
 * this record's lines. The first group of accessors reads the record's own line, and the BR group
 * reads the PN line through pn. Each numeric accessor passes a value string with its uncertainty
 * string to x or dx. A PN field is blank when no PN line was appended, so its numeric accessors
 * get blank strings then.
 */
package ensdf;

// Normalization record (N); the PN record that may follow it joins its lines
public class Normal extends Record {

	public Normal(String line) {
		super(line);
	}

	public String NRS() {
		return col(10, 19);
	}

	public double NRD() {
		return x(NRS(), DNRS());
	}

	public String DNRS() {
		return col(20, 21);
	}

	public double DNRD() {
		return dx(NRS(), DNRS());
	}

	public String NTS() {
		return col(22, 29);
	}

	public double NTD() {
		return x(NTS(), DNTS());
	}

	public String DNTS() {
		return col(30, 31);
	}

	public double DNTD() {
		return dx(NTS(), DNTS());
	}

	public String BRS() {
		return col(32, 39);
	}

	public double BRD() {
		return x(BRS(), DBRS());
	}

	public String DBRS() {
		return col(40, 41);
	}

	public double DBRD() {
		return dx(BRS(), DBRS());
	}

	public String NBS() {
		return col(42, 49);
	}

	public double NBD() {
		return x(NBS(), DNBS());
	}

	public String DNBS() {
		return col(50, 55);
	}

	public double DNBD() {
		return dx(NBS(), DNBS());
	}

	public String NPS() {
		return col(56, 62);
	}

	public double NPD() {
		return x(NPS(), DNPS());
	}

	public String DNPS() {
		return col(63, 64);
	}

	public double DNPD() {
		return dx(NPS(), DNPS());
	}

	public String NRBRS() {
		return pn(10, 19);
	}

	public double NRBRD() {
		return x(NRBRS(), DNRBRS());
	}

	public String DNRBRS() {
		return pn(20, 21);
	}

	public double DNRBRD() {
		return dx(NRBRS(), DNRBRS());
	}

	public String NTBRS() {
		return pn(22, 29);
	}

	public double NTBRD() {
		return x(NTBRS(), DNTBRS());
	}

	public String DNTBRS() {
		return pn(30, 31);
	}

	public double DNTBRD() {
		return dx(NTBRS(), DNTBRS());
	}

	public String NBBRS() {
		return pn(42, 49);
	}

	public double NBBRD() {
		return x(NBBRS(), DNBBRS());
	}

	public String DNBBRS() {
		return pn(50, 55);
	}

	public double DNBBRD() {
		return dx(NBBRS(), DNBBRS());
	}

	// a field of the PN line, blank when there is none
	private String pn(int from, int to) {
		for (String line : lines) {
			if (col(line, 7, 8).equals("PN")) {
				return col(line, from, to);
			}
		}
		return "";
	}
}
