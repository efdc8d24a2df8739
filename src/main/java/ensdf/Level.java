package ensdf;

import java.util.Vector;

/**
 * Level record (L). The half-life field (cols 40-49) holds a value and a unit, e.g. "13.5 Y";
 * "STABLE" has no unit.
 */
public class Level extends Record {

	private Vector<Gamma> gammasV = new Vector<Gamma>();

	public Level(String line) {
		super(line);
	}

	// the gammas that follow this level in its dataset
	public Vector<Gamma> gammasV() {
		return gammasV;
	}

	public String JPiS() {
		return col(22, 39);
	}

	public String T12VS() {
		String T = col(40, 49);
		// Splits at the last blank: "GT 5 S" gives value "GT 5" and unit "S"; "STABLE" gives value
		// "STABLE" and unit "".
		int blank = T.lastIndexOf(' ');
		return blank < 0 ? T : T.substring(0, blank).trim();
	}

	public String T12US() {
		String T = col(40, 49);
		int blank = T.lastIndexOf(' ');
		return blank < 0 ? "" : T.substring(blank + 1);
	}

	public double T12VD() {
		return x(T12VS(), DT12S());
	}

	public String DT12S() {
		return col(50, 55);
	}

	public double DT12D() {
		return dx(T12VS(), DT12S());
	}

	public String lS() {
		return col(56, 64);
	}

	public String sS() {
		return col(65, 74);
	}

	public String dsS() {
		return col(75, 76);
	}

	public String msS() {
		return col(78, 79);
	}
}
