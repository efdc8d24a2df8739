package ensdf;

// Parent record (P): energy, J and half-life share the columns of a level record
public class Parent extends Record {

	private Level level;

	public Parent(String line) {
		super(line);
		// The same line is read again as a Level, since those columns are shared.
		level = new Level(line);
	}

	public Level level() {
		return level;
	}

	/**
	 * The parent's Q value, cols 65-74, with its uncertainty in cols 75-76.
	 */
	public String QS() {
		return col(65, 74);
	}

	public double QF() {
		return x(QS(), DQS());
	}

	public String DQS() {
		return col(75, 76);
	}

	public double DQF() {
		return dx(QS(), DQS());
	}

	public String ionS() {
		return col(77, 80);
	}
}
