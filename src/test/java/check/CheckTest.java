/*
 * Drives Check on small inline datasets and on the two sample files, and reads its text outputs by
 * extension key: level groups, feeding gammas, gamma intensities, report messages and adopted
 * values. Check reads static Control flags, so any test that sets one relies on the AfterEach
 * reset. The inline records are built as 80-column lines with fields written at given 1-based
 * columns.
 */
package check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import nds.ensdf.MassChain;
import nds.util.Str;

class CheckTest {

	// an 80-column record: fields given as column, text, column, text, ...
	static String line(String prefix, Object... fields) {
		// The prefix is padded to 80 columns first, so each field overwrites blanks at its column;
		// the column is given 1-based, hence the minus one.
		String line = Str.fixLineLength(prefix, 80);
		for (int i = 0; i < fields.length; i += 2) {
			line = Str.replace(line, (Integer) fields[i] - 1, ((String) fields[i + 1]).length(), (String) fields[i + 1]);
		}
		return line;
	}

	/**
	 * Holds the chain last built by check, so a test can reach its datasets through getENSDF, as
	 * adoptedValuesAndDatasetChoice does.
	 */
	static MassChain chain;

	static Check check(String... lines) {
		chain = new MassChain();
		// An empty string in the lines ends a dataset, so one call can load several datasets into
		// the chain.
		chain.load(new Vector<String>(java.util.List.of(lines)));
		return new Check(chain, new Vector<File>());
	}

	static Check sample() throws Exception {
		MassChain chain = new MassChain();
		chain.load(new File("src/test/resources/152sm.ens"));
		chain.load(new File("src/test/resources/152gd.ens"));
		// Both sample files are in the chain, but only 152sm.ens is passed in the file list.
		return new Check(chain, new Vector<File>(java.util.List.of(new File("src/test/resources/152sm.ens"))));
	}

	@AfterEach
	void resetControl() {
		// Control flags are static and shared by all Check objects; resetting them keeps one
		// test's setting out of the next.
		Control.convertRIForAdopted = false;
		Control.createCombinedDataset = false;
	}

	@Test
	void levelGroupHoldsOneLevelPerDatasetAndTextEnergiesMatchByText() {
		// Dataset A has levels 100.0, 100.5 and 0.0+X; dataset B has 100.2, 0.0+X and 0.0+Y, so
		// four groups are expected.
		Check c = check(line("152SM    A"), line("152SM  L", 10, "100.0"), line("152SM  L", 10, "100.5"),
				line("152SM  L", 10, "0.0+X"), "", line("152SM    B"), line("152SM  L", 10, "100.2"),
				line("152SM  L", 10, "0.0+X"), line("152SM  L", 10, "0.0+Y"));
		// The text after the 152SM header is split on blank lines into one group per level.
		String[] groups = c.outputText("LEV").split("=== 152SM ===\n")[1].split("\n\n");
		assertEquals(4, groups.length);
		assertTrue(groups[0].matches("100.0 .*\\[1]\n100.2 .*\\[2]"), groups[0]);
		assertTrue(groups[1].matches("100.5 .*\\[1]"), groups[1]);
		// 0.0+X is grouped by its text across datasets, while 0.0+Y stays apart in the fourth
		// group.
		assertTrue(groups[2].matches("0.0\\+X .*\\[1]\n0.0\\+X .*\\[2]"), groups[2]);
	}

	@Test
	void finalLevelsGiveFeedingGammas() throws Exception {
		String fed = sample().outputText("FED");
		// This cuts the ground-state block out of the FED text, from its "Level:" line to the next
		// level's.
		String ground = fed.substring(fed.indexOf("Level: 0.0 [1]"), fed.indexOf("Level: 121.78"));
		assertTrue(ground.contains("810.451 5      37.8 12      from 810.453      [1]"), ground);
		assertFalse(ground.contains("688.670"));
		String first = fed.substring(fed.indexOf("Level: 121.78"), fed.indexOf("Level: 366"));
		assertTrue(first.contains("688.7 1        100 8        from 810.5        [3]"), first);
		// No 250.0 gamma is listed as feeding any level.
		assertFalse(fed.contains("250.0"));
	}

	@Test
	void intensitiesConvertedToStrongestGammaOfTheLevel() throws Exception {
		// The AfterEach method switches this back off.
		Control.convertRIForAdopted = true;
		String gle = sample().outputText("GLE");
		assertTrue(gle.contains("121.7817 3     100.0 6      E2                        [2]"), gle);
		assertTrue(gle.contains("443.96 3       38.2 7                                 [2]"), gle);
		assertTrue(gle.contains("810.451 5      37.0 4       E2                        [2]"), gle);
		assertTrue(gle.contains("688.670 5      100 3        E0+M1+E2   +11 +6-3       [1]"), gle);
	}

	@Test
	void reportMessages() {
		// The second record is only 14 characters long; the gamma at 20.0 has no level at its
		// final energy, and the level at 50.0 comes after 100.0.
		Check c = check(line("152SM    A"), "152SM  L 100.0", line("152SM  G", 10, "50.0", 20, "5", 22, "(10)", 30, "3"),
				line("152SM  L", 10, "50.0", 20, "3", 40, "1.2 NS", 50, "X"), line("152SM  G", 10, "20.0"));
		String rpt = c.outputText("RPT");
		assertTrue(rpt.contains("Warning: line length is 14, not 80\n    152SM  L 100.0\n"), rpt);
		assertTrue(rpt.contains("Warning: level out of energy order\n    152SM  L 50.0"), rpt);
		assertTrue(rpt.contains("Error: DT=\"X\" is not a valid uncertainty\n    152SM  L 50.0"), rpt);
		assertTrue(rpt.contains("Error: RI=\"(10)\" is not a number but has uncertainty 3\n    152SM  G 50.0"), rpt);
		assertTrue(rpt.contains("Warning: gamma has no final level\n    152SM  G 20.0"), rpt);
		// The no-final-level warning must appear once only, even though the gamma at 50.0 also
		// follows the level at 100.0.
		assertEquals(1, rpt.split("no final level").length - 1);
		assertTrue(rpt.endsWith("Total: 2 errors, 3 warnings\n"), rpt);
	}

	@Test
	void adoptedValuesAndDatasetChoice() {
		Check c = check(line("152SM    A"), line("152SM  L", 10, "100.0", 20, "1", 22, "2+"), line("152SM  L", 10, "200.0"),
				line("152SM  L", 10, "300.0", 40, "1.2 NS", 50, "3"), "", line("152SM    B"),
				line("152SM  L", 10, "100.2", 20, "1", 22, "3+", 40, "5 PS"), line("152SM  L", 10, "200.3", 20, "3"),
				line("152SM  L", 10, "300.4"));
		String[] adp = c.outputText("ADP").split("\n");
		assertEquals("152SM    ADOPTED LEVELS, GAMMAS", adp[0].trim());
		// 100.0(1) and 100.2(1) average to 100.1; J comes from dataset A and T from B.
		assertEquals("152SM  L 100.1     1 2+                5 PS", adp[1].trim()); // average; J, T of the first that has them
		assertEquals("152SM  L 200.3     3", adp[2].trim()); // the one with an uncertainty
		assertEquals("152SM  L 300.0                         1.2 NS    3", adp[3].trim()); // the first
		// Taking dataset A out of averaging leaves B's 100.2(1), but the J of 2+ is still taken
		// from A.
		c.setUsedInAverage(chain.getENSDF(0), false);
		assertEquals("152SM  L 100.2     1 2+                5 PS", c.outputText("ADP").split("\n")[1].trim());
	}
}
