package ensdf;

import java.util.Vector;

import nds.util.Str;

/**
 * One dataset: its lines read into records. A record's type is col 8 when cols 6-7 are blank; a
 * line with col 6 non-blank (continuation) or col 7 one of C c D d T t (comment) belongs to the
 * record before it, and a PN record joins its N record.
 */
public class ENSDF {

	private Vector<String> lines;
	private Vector<Record> recordsV = new Vector<Record>();
	private Vector<Level> levelsV = new Vector<Level>();
	private Vector<Gamma> gammasV = new Vector<Gamma>();

	public ENSDF(Vector<String> block) {
		// A copy; lines added to records later go to each record's own list, not here.
		lines = new Vector<String>(block);
		Record last = null;
		Level level = null;
		for (String line : lines) {
			// Padded to 8 so charAt(7) exists on short lines.
			String cols = Str.fixLineLength(line, 8);
			char c6 = cols.charAt(5), c7 = cols.charAt(6), c8 = cols.charAt(7);
			// A PN line joins only a Normal record just before it. Anywhere else col 7 is
			// non-blank, and it becomes a plain Record.
			if (last != null && (c6 != ' ' || "CcDdTt".indexOf(c7) >= 0 || (c7 == 'P' && c8 == 'N' && last instanceof Normal))) {
				last.lines().add(line);
				continue;
			}
			// A first line carrying a comment or continuation mark also becomes a plain Record, as
			// there is nothing to join.
			Record rec = (c6 != ' ' || c7 != ' ') ? new Record(line) : switch (c8) {
			case 'L' -> new Level(line);
			case 'G' -> new Gamma(line);
			case 'B' -> new Decay(line);
			case 'E' -> new ECBP(line);
			case 'A' -> new Alpha(line);
			case 'D' -> new DParticle(line);
			case 'P' -> new Parent(line);
			case 'N' -> new Normal(line);
			case 'Q' -> new QValue(line);
			default -> new Record(line);
			};
			if (rec instanceof Level) {
				level = (Level) rec;
				levelsV.add(level);
			} else if (rec instanceof Gamma) {
				gammasV.add((Gamma) rec);
				// Gammas before the first level go only to gammasV.
				if (level != null) {
					level.gammasV().add((Gamma) rec);
				}
			}
			recordsV.add(rec);
			last = rec;
		}
	}

	public Vector<String> lines() {
		return lines;
	}

	/**
	 * The first line is read as the identification record.
	 */
	public String NUCID() {
		return Record.col(lines.get(0), 1, 5);
	}

	public String DSId() {
		return Record.col(lines.get(0), 10, 39);
	}

	public Nucleus nucleus() {
		return new Nucleus(NUCID());
	}

	// every record in file order
	public Vector<Record> recordsV() {
		return recordsV;
	}

	public Vector<Level> levelsV() {
		return levelsV;
	}

	// all gammas, the unplaced ones before the first level included
	public Vector<Gamma> gammasV() {
		return gammasV;
	}
}
