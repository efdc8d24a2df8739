/*
 * Reads every dataset of a mass chain once, in the constructor. It maps each record to its dataset
 * and each gamma to the level it follows and to a final level in the same dataset, writes format
 * messages into the report, and then groups each nuclide's levels across datasets by energy. The
 * output methods only read that state: outputText builds one text per type code, regrouping the
 * gammas of each level group on every call. Averages leave out datasets marked through
 * setUsedInAverage, and the Control options are read when output is made, so both must be set
 * before then.
 */
package check;

import ensdf.ENSDF;
import ensdf.Gamma;
import ensdf.Level;
import ensdf.QValue;
import ensdf.Record;
import ensdf.SDS2XDX;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import nds.ensdf.MassChain;
import nds.util.Str;

/**
 * Checks the records of a mass chain and groups its levels and gammas across datasets, nuclide by
 * nuclide; outputText gives each output (RPT, LEV, GAM, GLE, MRG, AVG, FED, ADP). Datasets are
 * tagged [k], k their place in the chain from 1.
 */
public class Check {

	/**
	 * Chain order; a dataset's tag number is its index here plus one.
	 */
	private Vector<ENSDF> ensdfsV = new Vector<ENSDF>();
	private Vector<File> files;
	/**
	 * Datasets left out of averages; a dataset not in this set is used.
	 */
	private HashSet<ENSDF> unusedV = new HashSet<ENSDF>();
	/**
	 * Gives each record its dataset, for tags, for the one-per-dataset grouping rule and for the
	 * used-in-average test.
	 */
	private HashMap<Record, ENSDF> datasetOf = new HashMap<Record, ENSDF>();
	/**
	 * The level a gamma follows in its dataset; gammas placed before the first level have no
	 * entry.
	 */
	private HashMap<Gamma, Level> initialLevel = new HashMap<Gamma, Level>();
	/**
	 * Filled only when findFinalLevel finds a close level, so a missing key means no final level
	 * was found.
	 */
	private HashMap<Gamma, Level> finalLevel = new HashMap<Gamma, Level>();
	// datasets and level groups by NUCID, in order of first appearance
	private LinkedHashMap<String, Vector<ENSDF>> nuclides = new LinkedHashMap<String, Vector<ENSDF>>();
	/**
	 * Built once at the end of the constructor and never changed afterwards.
	 */
	private LinkedHashMap<String, Vector<Vector<Level>>> levelGroups = new LinkedHashMap<String, Vector<Vector<Level>>>();
	private StringBuilder report = new StringBuilder();
	private int nErrors = 0, nWarnings = 0;

	public Check(MassChain chain, Vector<File> files) {
		this.files = files;
		for (int i = 0; i < chain.nENSDF(); i++) {
			ENSDF ens = chain.getENSDF(i);
			ensdfsV.add(ens);
			nuclides.computeIfAbsent(ens.NUCID(), key -> new Vector<ENSDF>()).add(ens);
			for (Record r : ens.recordsV()) {
				datasetOf.put(r, ens);
			}
			for (Level level : ens.levelsV()) {
				for (Gamma g : level.gammasV()) {
					initialLevel.put(g, level);
					// Must run before checkRecords below, which warns about every gamma that has
					// no entry in finalLevel.
					findFinalLevel(ens, level, g);
				}
			}
			checkRecords(ens);
		}
		// Grouping waits until every dataset is read, so that a group can hold levels from all
		// datasets of the same NUCID.
		for (String NUCID : nuclides.keySet()) {
			Vector<Level> levels = new Vector<Level>();
			nuclides.get(NUCID).forEach(ens -> levels.addAll(ens.levelsV()));
			levelGroups.put(NUCID, group(levels, true));
		}
	}

	// |x1-x2| <= max(1 keV, 3 sigma): the one rule for all matching
	private static boolean close(double x1, double dx1, double x2, double dx2) {
		// Example: 100.0(3) and 101.2(4) give 3 sigma = 3*0.5 = 1.5, so a difference of 1.2
		// matches; with both uncertainties 0.1, 3 sigma is about 0.42 and the 1 keV floor lets a
		// difference of 0.8 match.
		return Math.abs(x1 - x2) <= Math.max(1.0, 3 * Math.sqrt(dx1 * dx1 + dx2 * dx2));
	}

	// energies that are not numbers match by equal text
	private static boolean matches(Record a, Record b) {
		// When only one energy is numeric the texts differ, so the records do not match.
		if (Str.isNumeric(a.ES()) && Str.isNumeric(b.ES())) {
			return close(a.EF(), a.DEF(), b.EF(), b.DEF());
		}
		return a.ES().equals(b.ES());
	}

	/**
	 * Records taken in order of energy join the first group whose first member matches them and,
	 * when onePerDataset, holds no record of their own dataset; else they open a group.
	 */
	private <T extends Record> Vector<Vector<T>> group(Vector<T> records, boolean onePerDataset) {
		Vector<T> sorted = new Vector<T>(records);
		// Energies that are not numbers sort last; List.sort is stable, so they keep their input
		// order.
		sorted.sort(Comparator.comparingDouble(r -> Str.isNumeric(r.ES()) ? r.EF() : Double.MAX_VALUE));
		Vector<Vector<T>> groups = new Vector<Vector<T>>();
		next: for (T r : sorted) {
			for (Vector<T> g : groups) {
				// Only the group's first and lowest member is compared, so two members of one
				// group can differ by up to two tolerances.
				if (matches(g.get(0), r) && (!onePerDataset || g.stream().noneMatch(m -> datasetOf.get(m) == datasetOf.get(r)))) {
					g.add(r);
					continue next;
				}
			}
			// Wrapped in a Vector so that later records can be added to the group.
			groups.add(new Vector<T>(List.of(r)));
		}
		return groups;
	}

	// the level of the gamma's own dataset closest to E(initial)-E(gamma) among those close to it
	private void findFinalLevel(ENSDF ens, Level initial, Gamma g) {
		// Without numeric energies no final level is recorded, and checkRecords then warns about
		// the gamma.
		if (!Str.isNumeric(initial.ES()) || !Str.isNumeric(g.ES())) {
			return;
		}
		// Example: level 500.0(3) and gamma 300.0(4) give e = 200.0 and de = 0.5.
		double e = initial.EF() - g.EF(), de = Math.hypot(initial.DEF(), g.DEF());
		for (Level level : ens.levelsV()) {
			// Among the close levels the nearest one wins; the strict < keeps the earlier level on
			// a tie.
			if (Str.isNumeric(level.ES()) && close(e, de, level.EF(), level.DEF()) && (!finalLevel.containsKey(g)
					|| Math.abs(level.EF() - e) < Math.abs(finalLevel.get(g).EF() - e))) {
				finalLevel.put(g, level);
			}
		}
	}

	private void message(boolean error, String text, String line) {
		report.append(error ? "  Error: " : "  Warning: ").append(text).append("\n    ").append(line).append("\n");
		if (error) {
			nErrors++;
		} else {
			nWarnings++;
		}
	}

	private void checkRecords(ENSDF ens) {
		report.append("\n").append(tag(ens)).append("\n");
		for (String line : ens.lines()) {
			// Counts every line of the dataset, comment and continuation lines included.
			if (line.length() != 80) {
				message(false, "line length is " + line.length() + ", not 80", line);
			}
		}
		// Starting at -1 means the first numeric level is never out of order; levels with
		// non-numeric energies leave lastE as it was.
		double lastE = -1;
		for (Record r : ens.recordsV()) {
			// Stays empty for records other than L and G, so those get only the line-length check.
			String[][] fields = {};
			if (r instanceof Level) {
				Level l = (Level) r;
				fields = new String[][] { { "E", l.ES(), l.DES() }, { "T", l.T12VS(), l.DT12S() } };
				if (Str.isNumeric(l.ES()) && l.EF() < lastE) {
					message(false, "level out of energy order", r.lines().get(0));
				}
				lastE = Str.isNumeric(l.ES()) ? l.EF() : lastE;
			} else if (r instanceof Gamma) {
				Gamma g = (Gamma) r;
				fields = new String[][] { { "E", g.ES(), g.DES() }, { "RI", g.RIS(), g.DRIS() },
						{ "MR", g.MRS(), g.DMRS() }, { "CC", g.CCS(), g.DCCS() }, { "TI", g.TIS(), g.DTIS() } };
				if (!finalLevel.containsKey(g)) {
					message(false, "gamma has no final level", r.lines().get(0));
				}
			}
			for (String[] f : fields) {
				// Accepts a blank field, an integer, an asymmetric "+n-m" or one of the limit and
				// approximation words.
				if (!f[2].matches("|\\d+|\\+\\d+-\\d+|LT|GT|LE|GE|AP|CA|SY")) {
					message(true, "D" + f[0] + "=\"" + f[2] + "\" is not a valid uncertainty", r.lines().get(0));
				} else if (f[2].matches("\\d+|\\+\\d+-\\d+") && !Str.isNumeric(f[1])) {
					message(true, f[0] + "=\"" + f[1] + "\" is not a number but has uncertainty " + f[2], r.lines().get(0));
				}
			}
		}
	}

	private String tag(Record r) {
		return "[" + (ensdfsV.indexOf(datasetOf.get(r)) + 1) + "]";
	}

	private String tag(ENSDF ens) {
		return "[" + (ensdfsV.indexOf(ens) + 1) + "] " + ens.NUCID() + " " + ens.DSId();
	}

	/**
	 * RI and DRI as shown and averaged: with Control.convertRIForAdopted, scaled so that the
	 * strongest gamma of the same level in the same dataset is 100.
	 */
	private SDS2XDX ri(Gamma g) {
		SDS2XDX ri = new SDS2XDX(g.RIS(), g.DRIS());
		Level level = initialLevel.get(g);
		// Left unscaled when the option is off, when the gamma follows no level or when its RI is
		// not a number.
		if (!Control.convertRIForAdopted || level == null || !Str.isNumeric(g.RIS())) {
			return ri;
		}
		// The list holds g itself, since initialLevel maps g to this level, so max always has a
		// value.
		double max = level.gammasV().stream().mapToDouble(Gamma::RID).max().getAsDouble();
		ri.setErrorLimit(Control.errorLimit);
		// Example: RI 10 with a strongest RI of 40 is multiplied by 2.5; a maximum of 0 or less
		// leaves RI as it was.
		return max > 0 ? ri.multiply((float) (100 / max)) : ri;
	}

	private static SDS2XDX energy(Record r) {
		return new SDS2XDX(r.ES(), r.DES());
	}

	private static String sds(SDS2XDX v) {
		// Trimmed so that a blank uncertainty leaves no trailing space.
		return (v.s() + " " + v.ds()).trim();
	}

	private Vector<Gamma> gammas(Vector<Level> levels) {
		Vector<Gamma> out = new Vector<Gamma>();
		levels.forEach(l -> out.addAll(l.gammasV()));
		return out;
	}

	// the gammas of the nuclide whose final level is one of the group's levels
	private Vector<Gamma> feeding(String NUCID, Vector<Level> levels) {
		Vector<Gamma> out = new Vector<Gamma>();
		// Searches every dataset of the nuclide, so feeding gammas from one dataset are listed
		// under a group whose levels come from others.
		for (ENSDF ens : nuclides.get(NUCID)) {
			ens.gammasV().stream().filter(g -> levels.contains(finalLevel.get(g))).forEach(out::add);
		}
		return out;
	}

	private String initialE(Gamma g) {
		// Blank for gammas placed before the first level of their dataset.
		return initialLevel.containsKey(g) ? initialLevel.get(g).ES() : "";
	}

	// the points that qualify for an average: a numeric value, a positive uncertainty, a used dataset
	private <T extends Record> Vector<DataPoint> points(Vector<T> members, Function<T, SDS2XDX> value) {
		Vector<DataPoint> out = new Vector<DataPoint>();
		for (T r : members) {
			SDS2XDX v = value.apply(r);
			if (Str.isNumeric(v.s()) && v.dx() > 0 && isUsedInAverage(datasetOf.get(r))) {
				// The tag becomes the label that average prints next to each value.
				out.add(new DataPoint(v.s(), v.ds(), "", tag(r)));
			}
		}
		return out;
	}

	/**
	 * The weighted average of the qualifying members when two or more qualify, else the one that
	 * qualifies, else the first member.
	 */
	private <T extends Record> SDS2XDX adopt(Vector<T> members, Function<T, SDS2XDX> value) {
		Vector<DataPoint> points = points(members, value);
		// Two or more points give the weighted average, one point is taken as it is, and none
		// falls back to the first member's raw value.
		if (points.size() >= 2) {
			return new Average(points).formatWeighted(Control.errorLimit);
		}
		return points.size() == 1 ? new SDS2XDX(points.get(0).s(), points.get(0).ds()) : value.apply(members.get(0));
	}

	private <T extends Record> String average(String name, Vector<T> members, Function<T, SDS2XDX> value) {
		Vector<DataPoint> points = points(members, value);
		// With fewer than two points nothing is printed, and groupText then skips the group in the
		// AVG output.
		if (points.size() < 2) {
			return "";
		}
		String out = "  " + name + ":\n";
		for (DataPoint p : points) {
			out += String.format("    %-16s %s\n", p.s() + " " + p.ds(), p.label());
		}
		Average avg = new Average(points);
		out += String.format("    weighted:   %-16s chi2=%.2f\n", sds(avg.formatWeighted(Control.errorLimit)), avg.chi2());
		out += String.format("    unweighted: %s\n", sds(avg.formatUnweighted(Control.errorLimit)));
		return out;
	}

	private String header(String title) {
		String out = title + "\n";
		for (ENSDF ens : ensdfsV) {
			out += tag(ens) + "\n";
		}
		return out;
	}

	public String outputText(String type) {
		// ADP and RPT are whole texts of their own; every other type is built nuclide by nuclide
		// below.
		if (type.equals("ADP")) {
			return adoptedText();
		}
		if (type.equals("RPT")) {
			String out = header("Report: error and warning messages") + "\nInput files:\n";
			for (File f : files) {
				out += "    " + f.getAbsolutePath() + "\n";
			}
			return out + report + "\nTotal: " + nErrors + " errors, " + nWarnings + " warnings\n";
		}
		// Code and title pairs: the index of the code plus one gives its title.
		String[] titles = { "LEV", "Tabulated level information", "GAM", "Gammas grouped by gamma energy", "GLE",
				"Gammas grouped by level energy", "MRG", "Original lines of all datasets grouped by levels and gammas",
				"AVG", "Average results of gamma energies and intensities", "FED", "Feeding gammas of all levels" };
		StringBuilder out = new StringBuilder(header(titles[List.of(titles).indexOf(type) + 1]));
		for (String NUCID : nuclides.keySet()) {
			out.append("\n=== ").append(NUCID).append(" ===\n");
			// GAM groups the gammas of the whole nuclide and allows several gammas of one dataset
			// in a group, unlike the per-level grouping.
			if (type.equals("GAM")) {
				Vector<Gamma> all = new Vector<Gamma>();
				nuclides.get(NUCID).forEach(ens -> all.addAll(ens.gammasV()));
				for (Vector<Gamma> gg : group(all, false)) {
					for (Gamma g : gg) {
						out.append(String.format("%-14s %-12s %-12s %s\n", sds(energy(g)), sds(ri(g)), initialE(g), tag(g)));
					}
					out.append("\n");
				}
				continue;
			}
			for (Vector<Level> levels : levelGroups.get(NUCID)) {
				out.append(groupText(type, NUCID, levels));
			}
		}
		return out.toString();
	}

	private String levelLine(Vector<Level> levels) {
		String out = "Level:";
		for (Level l : levels) {
			out += " " + sds(energy(l)) + " " + tag(l);
		}
		return out + "\n";
	}

	private String groupText(String type, String NUCID, Vector<Level> levels) {
		StringBuilder out = new StringBuilder();
		// Gammas of every level in the group, grouped with at most one per dataset in each group.
		Vector<Vector<Gamma>> gammaGroups = group(gammas(levels), true);
		if (type.equals("LEV")) {
			for (Level l : levels) {
				out.append(String.format("%-14s %-18s %-16s %s\n", sds(energy(l)), l.JPiS(),
						(l.T12VS() + " " + l.T12US() + " " + l.DT12S()).trim(), tag(l)));
			}
		} else if (type.equals("GLE")) {
			out.append(levelLine(levels));
			for (Vector<Gamma> gg : gammaGroups) {
				for (Gamma g : gg) {
					out.append(String.format("    %-14s %-12s %-10s %-14s %s\n", sds(energy(g)), sds(ri(g)), g.MS(),
							(g.MRS() + " " + g.DMRS()).trim(), tag(g)));
				}
			}
		} else if (type.equals("MRG")) {
			// Levels come first, then the gammas group by group, so gamma lines do not sit under
			// their own level.
			Vector<Record> records = new Vector<Record>(levels);
			gammaGroups.forEach(records::addAll);
			for (Record r : records) {
				for (String line : r.lines()) {
					// A line shorter than 80 is padded to 80 so that the tags line up; a longer
					// line is passed its own length.
					out.append(Str.fixLineLength(line, Math.max(80, line.length()))).append("  ").append(tag(r)).append("\n");
				}
			}
		} else if (type.equals("AVG")) {
			for (Vector<Gamma> gg : gammaGroups) {
				// Either part is empty when fewer than two points qualify, so a group prints only
				// when at least one average exists.
				String text = average("E(gamma)", gg, Check::energy) + average("RI", gg, this::ri);
				if (!text.isEmpty()) {
					out.append("Level ").append(levels.get(0).ES()).append(", gamma ").append(gg.get(0).ES()).append(":\n").append(text);
				}
			}
			// Returns without the blank line that the other types add after each group.
			return out.toString();
		} else if (type.equals("FED")) {
			out.append(levelLine(levels));
			for (Gamma g : feeding(NUCID, levels)) {
				out.append(String.format("    %-14s %-12s from %-12s %s\n", sds(energy(g)), sds(ri(g)), initialE(g), tag(g)));
			}
		}
		return out.append("\n").toString();
	}

	/**
	 * Per nuclide an 80-column dataset: the identification record, the first Q record found, then
	 * an L record per level group with a G record per gamma group under it; with
	 * Control.createCombinedDataset, each record is followed by the comment lines of its members.
	 */
	private String adoptedText() {
		StringBuilder out = new StringBuilder();
		for (String NUCID : nuclides.keySet()) {
			String title = Control.createCombinedDataset ? "COMBINED DATA" : "ADOPTED LEVELS, GAMMAS";
			out.append(Str.fixLineLength(Str.makeENSDFLinePrefix(NUCID, "") + " " + title, 80)).append("\n");
			for (ENSDF ens : nuclides.get(NUCID)) {
				// Takes the Q record of the first dataset in chain order that has one; the break
				// stops the search there.
				QValue q = (QValue) ens.recordsV().stream().filter(r -> r instanceof QValue).findFirst().orElse(null);
				if (q != null) {
					out.append(record(Str.fixLineLength(q.lines().get(0), 80), List.of(q)));
					break;
				}
			}
			for (Vector<Level> levels : levelGroups.get(NUCID)) {
				// Starts from a blank L line and overwrites fields by start and width: 9,10 is the
				// energy field and 19,2 its uncertainty.
				String line = Str.fixLineLength(Str.makeENSDFLinePrefix(NUCID, "L"), 80);
				line = energyFields(line, adopt(levels, Check::energy));
				// JPi and half-life are not averaged; each comes from the first member in which
				// the field is not blank.
				Level j = firstWith(levels, Level::JPiS), t = firstWith(levels, Level::T12VS);
				line = j == null ? line : Str.replace(line, 21, 18, j.JPiS());
				line = t == null ? line : Str.replace(Str.replace(line, 39, 10, (t.T12VS() + " " + t.T12US()).trim()), 49, 6, t.DT12S());
				out.append(record(line, levels));
				// Gamma groups are built again from the same levels, so they come out as in the
				// GLE and AVG outputs.
				for (Vector<Gamma> gg : group(gammas(levels), true)) {
					line = Str.fixLineLength(Str.makeENSDFLinePrefix(NUCID, "G"), 80);
					line = energyFields(line, adopt(gg, Check::energy));
					SDS2XDX ri = adopt(gg, this::ri);
					// RI goes in at start 21 with width 8 and its uncertainty at 29 with width 2.
					line = Str.replace(Str.replace(line, 21, 8, ri.s()), 29, 2, ri.ds());
					Gamma m = firstWith(gg, Gamma::MS), mr = firstWith(gg, Gamma::MRS);
					line = m == null ? line : Str.replace(line, 31, 10, m.MS());
					line = mr == null ? line : Str.replace(Str.replace(line, 41, 8, mr.MRS()), 49, 6, mr.DMRS());
					out.append(record(line, gg));
				}
			}
			out.append("\n");
		}
		return out.toString();
	}

	// the first member whose field is not blank, null when there is none
	private static <T extends Record> T firstWith(Vector<T> members, Function<T, String> field) {
		return members.stream().filter(r -> !field.apply(r).isEmpty()).findFirst().orElse(null);
	}

	private static String energyFields(String line, SDS2XDX e) {
		return Str.replace(Str.replace(line, 9, 10, e.s()), 19, 2, e.ds());
	}

	// the record's line, then with a combined dataset the comment lines of its members
	private String record(String line, List<? extends Record> members) {
		String out = line + "\n";
		if (Control.createCombinedDataset) {
			for (Record r : members) {
				// Skips the first line, which is the record line itself.
				for (String comment : r.lines().subList(1, r.lines().size())) {
					// Padding to 7 makes sure column 7 exists; only comment lines are copied, not
					// continuation lines.
					if ("CcDdTt".indexOf(Str.fixLineLength(comment, 7).charAt(6)) >= 0) {
						out += Str.fixLineLength(comment, 80) + "\n";
					}
				}
			}
		}
		return out;
	}

	public void writeFile(String filename, String type) throws IOException {
		// Creates or overwrites the file; close flushes the text to it.
		PrintWriter out = new PrintWriter(new File(filename));
		out.write(outputText(type));
		out.close();
	}

	/**
	 * Datasets start out used; marking one unused takes it out of every later average and adopted
	 * value.
	 */
	public void setUsedInAverage(ENSDF ens, boolean used) {
		if (used) {
			unusedV.remove(ens);
		} else {
			unusedV.add(ens);
		}
	}

	public boolean isUsedInAverage(ENSDF ens) {
		return !unusedV.contains(ens);
	}
}
