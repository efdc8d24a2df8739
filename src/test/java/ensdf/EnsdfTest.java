/*
 * Checks how MassChain and ENSDF parse the sample: splitting a file into datasets, appending more
 * lines to a chain, reading fields by ENSDF name through EnsdfFieldInterfaces, typing records by
 * their type column with attached comment and continuation lines, and linking gammas to the level
 * above them. Smaller cases cover half-life value and unit, Z and A from a nuclide ID, and the
 * decay type from a dataset ID.
 */
package ensdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nds.ensdf.EnsdfFieldInterfaces;
import nds.ensdf.MassChain;
import nds.util.Str;

class EnsdfTest {

	/**
	 * Relative path, so the tests must run from the project root.
	 */
	static final File SAMPLE = new File("src/test/resources/152sm.ens");

	static MassChain sample() throws Exception {
		MassChain chain = new MassChain();
		chain.load(SAMPLE);
		return chain;
	}

	@Test
	void loadsOneFileAndJoinedLines() throws Exception {
		MassChain chain = sample();
		assertEquals(3, chain.nENSDF());
		assertEquals("152SM", chain.getENSDF(0).NUCID());
		assertEquals("ADOPTED LEVELS, GAMMAS", chain.getENSDF(0).DSId());
		assertEquals("152EU EC DECAY (13.517 Y)", chain.getENSDF(1).DSId());
		assertEquals(152, chain.getENSDF(2).nucleus().A());
		// two files joined the way the main window joins them, appended to the chain
		Vector<String> lines = Str.readFile(SAMPLE);
		Vector<String> joined = new Vector<String>(lines.subList(0, 12));
		joined.add("    \n");
		joined.addAll(lines.subList(13, lines.size()));
		// load appends to the chain, so the three rebuilt datasets follow the first three, and
		// dataset 4 matches dataset 1.
		chain.load(joined);
		assertEquals(6, chain.nENSDF());
		assertEquals(chain.getENSDF(1).lines(), chain.getENSDF(4).lines());
	}

	@Test
	void fieldsByName() throws Exception {
		MassChain chain = sample();
		ENSDF adopted = chain.getENSDF(0), decay = chain.getENSDF(1);
		// Record 1 of the adopted dataset is its Q record.
		Record q = adopted.recordsV().get(1);
		assertEquals("-1874.3", EnsdfFieldInterfaces.getS(q, "Q-"));
		// DQ- is stored in units of the last digit of Q-, and comes back as 0.7.
		assertEquals(0.7, EnsdfFieldInterfaces.findGetterF("DQ-").get(q), 1e-9);
		Gamma g = decay.gammasV().get(0);
		// TI keeps its text; DTI 3 in the last digit of 61.0 reads as 0.3.
		assertEquals("61.0", EnsdfFieldInterfaces.getS(g, "TI"));
		assertEquals(61.0, EnsdfFieldInterfaces.getD(g, "TI"), 1e-9);
		assertEquals(0.3, EnsdfFieldInterfaces.getD(g, "DTI"), 1e-9);
		assertEquals(28.53, EnsdfFieldInterfaces.getD(g, "RI"), 1e-9);
		// The second EC/B+ record of the decay dataset is selected, in file order.
		Record e = decay.recordsV().stream().filter(r -> r instanceof ECBP).toList().get(1);
		assertEquals("1.585", EnsdfFieldInterfaces.findGetterS("TI").get(e));
		assertEquals(0.005, EnsdfFieldInterfaces.getD(e, "DTI"), 1e-9);
		assertEquals(1.58, EnsdfFieldInterfaces.getD(e, "IE"), 1e-9);
		assertEquals(0.05, EnsdfFieldInterfaces.getD(e, "DIE"), 1e-9);
		Record p = decay.recordsV().get(1);
		assertEquals("0.0", EnsdfFieldInterfaces.getS(p, "EP"));
		assertEquals("3-", EnsdfFieldInterfaces.getS(p, "JP"));
		assertEquals(13.517, EnsdfFieldInterfaces.getD(p, "TP"), 1e-9);
		assertEquals("Y", EnsdfFieldInterfaces.getS(p, "TPU"));
		assertEquals(1874.3, EnsdfFieldInterfaces.getD(p, "QP"), 1e-9);
		// Record 2 is the normalization record; asking it for RI, which it does not have, gives an
		// empty string.
		Record n = decay.recordsV().get(2);
		assertEquals(0.285, EnsdfFieldInterfaces.getD(n, "NR"), 1e-9);
		assertEquals(0.0013, EnsdfFieldInterfaces.getD(n, "DNR"), 1e-9);
		assertEquals("1.0", EnsdfFieldInterfaces.getS(n, "NBBR"));
		assertEquals("", EnsdfFieldInterfaces.getS(n, "RI"));
		// A numeric field that is empty on the identification record reads as -1.
		assertEquals(-1, EnsdfFieldInterfaces.getD(adopted.recordsV().get(0), "EF"));
	}

	@Test
	void recordsTypedByColumnWithCommentsAndContinuations() throws Exception {
		ENSDF decay = sample().getENSDF(1);
		Vector<Record> recs = decay.recordsV();
		String types = "";
		for (Record r : recs) {
			// First letters of the class names: R record, P parent, N normalization, L level, E
			// EC/B+, G gamma.
			types += r.getClass().getSimpleName().charAt(0);
		}
		assertEquals("RPNLLEGLGLEGGG", types);
		assertEquals(2, recs.get(0).lines().size()); // the C comment joins the identification record
		assertEquals(2, recs.get(2).lines().size()); // PN joins its N
		assertEquals(2, recs.get(8).lines().size()); // the cG comment joins its gamma
		assertEquals(2, recs.get(13).lines().size()); // the continuation joins its gamma
		// An unknown record type X is kept as a plain Record, not dropped.
		assertInstanceOf(Record.class, new ENSDF(new Vector<String>(java.util.List.of("152SM  X 1"))).recordsV().get(0));
		Level level = decay.levelsV().get(3);
		assertEquals(3, level.gammasV().size());
		// The level holds the same Gamma objects as the dataset, not copies.
		assertSame(decay.gammasV().get(2), level.gammasV().get(0));
		assertEquals("2+", level.JPiS());
		// The gamma comes before any level, so it stays in the dataset's list but is attached to
		// no level.
		ENSDF unplaced = new ENSDF(new Vector<String>(java.util.List.of("152SM    TEST", "152SM  G 100.0", "152SM  L 0.0")));
		assertEquals(1, unplaced.gammasV().size());
		assertEquals(0, unplaced.levelsV().get(0).gammasV().size());
	}

	@Test
	void halfLifeValueAndUnit() {
		Level l = new Level("152SM  L 121.7817  3 2+                1.403 NS  11");
		assertEquals("1.403", l.T12VS());
		assertEquals("NS", l.T12US());
		// The uncertainty 11 applies to the last digits of 1.403 NS, giving 0.011.
		assertEquals(0.011, l.DT12D(), 1e-12);
		Level stable = new Level("152SM  L 0.0         0+                STABLE");
		assertEquals("STABLE", stable.T12VS());
		// STABLE stands in the value field and leaves the unit empty.
		assertEquals("", stable.T12US());
	}

	@Test
	void nucleusAndDatasetId() {
		assertEquals(62, new Nucleus("152SM").Z());
		assertEquals(152, new Nucleus("152SM").A());
		// A leading space and lower-case letters in the symbol are accepted; "1NN" is the neutron,
		// with Z = 0.
		assertEquals(27, new Nucleus(" 60CO").Z());
		assertEquals(28, new Nucleus("60Ni").Z());
		assertEquals(1, new Nucleus("1H").Z());
		assertEquals(0, new Nucleus("1NN").Z());
		assertEquals(7, new Nucleus("14N").Z());
		assertEquals(118, new Nucleus("294OG").Z());
		assertEquals("EC", new DatasetID("152EU EC DECAY (13.5 Y)").decayType);
		assertEquals("B-", new DatasetID("152PM B- DECAY (4.12 M)").decayType);
		assertEquals("B-N", new DatasetID("152PM B-N DECAY").decayType);
		// A reaction dataset ID has no DECAY word, so its decay type is empty.
		assertEquals("", new DatasetID("152SM(N,N'G)").decayType);
	}
}
