/*
 * Tests the AME table loading and the jobs built on it against small sample tables and a 152Sm
 * ENSDF file. A child JVM runs main once in a folder holding copies of every file, and its
 * standard output plus the rewritten file feed most tests; one more child run leaves out a table.
 * Other tests load an AMETable directly from the resource paths and call its methods, or run a job
 * in this JVM where the working folder holds no tables.
 */
package ame;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AMERun reads its tables from the working folder, which a running JVM cannot change, so its jobs
 * run in a child JVM (main below) started in a folder holding copies of the test files.
 */
class AMETableTest {

	/**
	 * Copied flat by file name, so the child finds them without the "ame/" folder.
	 */
	private static final String[] FILES = { "ame/mass16round.txt", "ame/rct2-16.txt", "ame/rct1-16.txt",
			"ame/precise-mass.covar", "152sm.ens" };

	/**
	 * Static, so one temporary folder is shared by all tests and the setUp run.
	 */
	@TempDir
	static Path dir;
	static String output = "";
	static AMETable table;

	// the user's jobs: print 152Sm plain and rounded, its Q lines, and update the sample file
	public static void main(String[] args) throws Exception {
		AMERun run = new AMERun();
		// Every print below goes to standard output, which runJobs returns as text.
		AMEEntry entry = run.loadAME2016().getEntry("152SM");
		System.out.println(run.printAMEEntry(entry));
		System.out.println(run.printAMEEntry(entry, true));
		for (String line : run.makeQLines("152SM"))
			System.out.println(line);
		run.updateQValues(new File("152sm.ens"), "152sm-new.ens");
	}

	// copies the files, less the ones skipped, into a new folder and runs main there
	static String runJobs(String folder, String skip) throws Exception {
		Path work = Files.createDirectories(dir.resolve(folder));
		for (String name : FILES) {
			if (!name.equals(skip))
				Files.copy(resource(name), work.resolve(Path.of(name).getFileName()));
		}
		// Standard error is discarded, so only printed output is compared.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), AMETableTest.class.getName()).directory(work.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// All output is read before waitFor so the child never blocks on a full pipe; a nonzero
		// exit fails with that output as the message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	static Path resource(String name) throws Exception {
		// Resources are looked up from the class-path root and must be plain files for the URI to
		// become a Path.
		return Path.of(AMETableTest.class.getResource("/" + name).toURI());
	}

	@BeforeAll
	static void setUp() throws Exception {
		// Runs before any test; the tables are loaded here from absolute resource paths, so they
		// need no working folder.
		output = runJobs("all", "");
		table = new AMETable("AME2016");
		table.loadCovarFile(resource("ame/precise-mass.covar").toString());
		table.loadMassFile(resource("ame/mass16round.txt").toString());
		table.loadSNQValueFile(resource("ame/rct2-16.txt").toString());
		table.loadS2NQValueFile(resource("ame/rct1-16.txt").toString());
	}

	@Test
	void printsEntryPlainAndRounded() {
		// The rounded print begins with its note, so the text before the first "Note:" is the
		// plain print.
		String plain = output.substring(0, output.indexOf("Note:"));
		String rounded = output.substring(plain.length());
		assertTrue(plain.contains("    Q(b) = -711.92 +/- 0.806(D)\n    Mode = B-\n    S(n) = 7718.30 +/- 0.781(D)\n"),
				plain);
		assertTrue(plain.contains("prev=152Pm  Q(B-)=4430.07 +/- 1.58\nnext=152Eu  Q(B-)=1401.53 +/- 1.06\n"), plain);
		assertTrue(rounded.startsWith("Note: (D) indicates uncertainty deduced"), output);
		assertTrue(rounded.contains("    Q(b) = -711.9 +/- 0.8(D)\n"), rounded);
		assertTrue(rounded.contains("    S(p) = 9007.7(check) +/- 0.4\n"), rounded);
		assertTrue(rounded.contains("   Q(ep) = -12600# +/- 200#\n"), rounded);
		assertTrue(rounded.contains("    mass = 151910359.3 +/- 0.5\n"), rounded);
	}

	@Test
	void makesQLines() {
		assertTrue(output.contains(
				"152SM  Q -711.9    8 7718.3  8 9007.7  4 -1033.0 12    2017WA10                 \n"
						+ "152SM cQ $S(2n)=13832.7 {I6}, S(2p)=16841.15 (2017Wa10)                         \n"
						+ "152SM cQ $Check rounding for S(p):VAL                                           \n"),
				output);
	}

	@Test
	void updatesQValuesOfAnEnsdfFile() throws Exception {
		List<String> lines = Files.readAllLines(dir.resolve("all/152sm-new.ens"));
		assertEquals("152SM  Q -711.9    8 7718.3  8 9007.7  4 -1033.0 12    2017WA10                 ",
				lines.get(1));
		// The Q record is replaced, so the older reference is gone from the file.
		assertFalse(lines.toString().contains("2012WA38"));
		// The 152Eu parent record gets 711.9 and 8, 152Sm's Q(b) with its sign changed.
		int i = lines.indexOf("152EU  P 0.0         3-                13.517 Y  14             711.9     8     ");
		assertTrue(i > 0, lines.toString());
		assertEquals("152EU cP QP$From 2017Wa10", lines.get(i + 1).trim());
	}

	@Test
	void reportsMissingFileAndGoesOn() throws Exception {
		String out = runJobs("missing", "ame/rct2-16.txt");
		// Without the S(n) file the error comes first, the other values still print, S(n) is
		// absent and the updated file is still written.
		assertTrue(out.startsWith("Error when loading AME2016 S(n)&Q-value file:\nrct2-16.txt\n"), out);
		assertTrue(out.contains("    Q(b) = -711.92 +/- 0.806(D)\n    Mode = B-\n    Q(a) = -1033.01 +/- 1.22(D)\n"),
				out);
		assertFalse(out.contains("S(n) ="), out);
		assertTrue(Files.exists(dir.resolve("missing/152sm-new.ens")));
	}

	@Test
	void keepsQAndPRecordsOfNuclidesMissingFromTheTable() throws Exception {
		// the project folder holds no tables, so 152Sm and 152Eu are missing
		Path out = dir.resolve("kept.ens");
		new AMERun().updateQValues(resource("152sm.ens").toFile(), out.toString());
		List<String> lines = Files.readAllLines(out);
		assertEquals("152SM  Q -1874.3   7 8258.0  7 7218.3  13 220.7  3     2012WA38", lines.get(1).trim());
		assertEquals("152EU  P 0.0         3-                13.517 Y  14             1874.3    7", lines.get(15).trim());
	}

	@Test
	void roundsUncertaintyToTwoDigitsUpTo25ElseOne() {
		// E.g. 0.36 on 9007.65 is 36 units of the last digit, above 25, so one digit is kept:
		// 9007.7 and 0.4; 0.246 rounds to 25, so two digits stay.
		String[][] cases = { { "-6547.921", "0.536", "-6547.9", "0.5" }, { "9007.65", "0.36", "9007.7", "0.4" },
				{ "1234.5678", "0.246", "1234.57", "0.25" }, { "1234.5678", "0.2551", "1234.6", "0.3" },
				{ "100", "0.5", "100", "0.5" }, { "123456", "1234", "123500", "1200" },
				{ "-12602.5", "35", "-12600", "40" } };
		for (String[] c : cases)
			assertArrayEquals(new String[] { c[2], c[3] }, AMETable.roundValues(c[0], c[1]), c[0] + " " + c[1]);
	}

	@Test
	void deducesEmptyOrZeroUncertaintiesFromCovariances() {
		// checkUncertainty gives a changed entry; "(D)" marks an uncertainty deduced from the
		// covariances.
		AMEEntry sm = table.checkUncertainty(table.getEntry(152, 62));
		assertEquals("0.806(D)", sm.dqb_s()); // B-: 152Eu, covariance listed
		assertEquals("0.781(D)", sm.dsn_s()); // 151Sm, no covariance listed
		assertEquals("1.22(D)", sm.dqa_s()); // 148Nd
		assertEquals("1.08(D)", sm.dqbn_s()); // 151Eu, empty uncertainty, negative covariance
		assertEquals("0.00", sm.ds2p_s()); // 150Nd has no variance
		assertEquals("0.36", sm.dsp_s()); // an uncertainty is kept
		assertEquals("0.00", table.getEntry(152, 62).dqb_s()); // the table's entry is not changed
		// B+: 152Gd, the covariance listed as "152 64 152 65"
		assertEquals("1.97(D)", table.checkUncertainty(table.getEntry("152TB")).dqb_s());
		assertNull(table.checkUncertainty(null));
	}

	@Test
	void loadsEntriesJoiningTheThreeFiles() {
		// One entry carries values from the mass file and both reaction files.
		AMEEntry sm = table.getEntry(152, 62);
		assertEquals(List.of("-83499.761", "B-", "7718.30", "13832.67"),
				List.of(sm.me_s(), sm.qb_mode(), sm.sn_s(), sm.s2n_s()));
		AMEEntry nd = table.getEntry(150, 60); // in the reaction files only
		assertEquals(List.of("", "7054.70", "12487.51"), List.of(nd.me_s(), nd.sn_s(), nd.s2n_s()));
		assertNull(table.getEntry(-1, -1)); // no entry from a header line
	}
}
