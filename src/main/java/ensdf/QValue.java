/*
 * Reads a Q-value record by fixed ENSDF columns of its first line: Q(beta-), S(n), S(p) and
 * Q(alpha), each as trimmed text and as a value and uncertainty derived through SDS2XDX, plus the
 * reference text in columns 56-80.
 */
package ensdf;

// Q-value record (Q)
public class QValue extends Record {

	public QValue(String line) {
		super(line);
	}

	public String QBMS() {
		return col(10, 19);
	}

	/**
	 * E.g. "-711.9" with "8" gives -711.9, and DQBMF gives 0.8.
	 */
	public double QBMF() {
		return x(QBMS(), DQBMS());
	}

	public String DQBMS() {
		return col(20, 21);
	}

	public double DQBMF() {
		return dx(QBMS(), DQBMS());
	}

	public String SNS() {
		return col(22, 29);
	}

	public double SNF() {
		return x(SNS(), DSNS());
	}

	public String DSNS() {
		return col(30, 31);
	}

	public double DSNF() {
		return dx(SNS(), DSNS());
	}

	public String SPS() {
		return col(32, 39);
	}

	public double SPF() {
		return x(SPS(), DSPS());
	}

	public String DSPS() {
		return col(40, 41);
	}

	public double DSPF() {
		return dx(SPS(), DSPS());
	}

	public String QAS() {
		return col(42, 49);
	}

	public double QAF() {
		return x(QAS(), DQAS());
	}

	public String DQAS() {
		return col(50, 55);
	}

	public double DQAF() {
		return dx(QAS(), DQAS());
	}

	public String QRef() {
		return col(56, 80);
	}
}
