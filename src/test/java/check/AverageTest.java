/*
 * Tests Average on small sets of ENSDF value and uncertainty strings: weighted and unweighted
 * means, chi-square, the internal and external errors, and leaving out points that carry a limit
 * or no uncertainty. It also covers the weight-limit cut, three ways of weighting asymmetric
 * uncertainties, and half-life unit conversion, which rewrites the DataPoint objects in place.
 * Further cases cover replacing the data points, formatting at an error limit, and comparing two
 * averages.
 */
package check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ensdf.SDS2XDX;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class AverageTest {

	// points from ENSDF value and uncertainty strings, in one unit
	private static Vector<DataPoint> points(String unit, String... sds) {
		// Arguments come in value, uncertainty pairs, and each point is labelled "[1]", "[2]", ...
		// in input order, like a dataset index.
		Vector<DataPoint> out = new Vector<DataPoint>();
		for (int i = 0; i < sds.length; i += 2) {
			out.add(new DataPoint(sds[i], sds[i + 1], unit, "[" + (i / 2 + 1) + "]"));
		}
		return out;
	}

	@Test
	void weightedAndUnweightedAveragesOfEnsdfValues() {
		// 10(1) and 12(1) have equal weights, so the mean is 11 with internal error sqrt(1/2),
		// chi2 = 1² + 1² = 2, and external error sqrt(1/2)·sqrt(2) = 1; the spread of the two
		// values also gives an unweighted error of 1.
		Average a = new Average(points("", "10", "1", "12", "1"), "1");
		assertTrue(a.isGoodWeighted());
		assertEquals(11, a.value(), 1e-9);
		assertEquals(Math.sqrt(0.5), a.intError(), 1e-9);
		assertEquals(2, a.chi2(), 1e-9);
		assertEquals(1, a.extError(), 1e-9);
		assertEquals(11, a.unweightedValue(), 1e-9);
		assertEquals(1, a.unweightedError(), 1e-9);
		SDS2XDX w = a.formatWeighted(25);
		assertEquals("11", w.s());
		assertEquals("1", w.ds());
		SDS2XDX u = a.formatUnweighted(25);
		assertEquals("11", u.s());
		assertEquals("1", u.ds());
	}

	@Test
	void pointsWithoutUncertaintyAreLeftOut() {
		// "LT" is a limit, not an uncertainty, so 30 is set aside as a bad point and the average
		// of the other two stays 11.
		Average a = new Average(points("", "10", "1", "12", "1", "30", "LT"));
		assertEquals(1, a.badPointIndexesV().size());
		assertEquals(11, a.value(), 1e-9);
		// A point with an empty uncertainty leaves only one usable point, and the weighted average
		// is not reported as good.
		assertFalse(new Average(points("", "10", "1", "30", "")).isGoodWeighted());
	}

	@Test
	void weightLimitDropsLightPoints() {
		Vector<DataPoint> dps = points("", "10", "1", "12", "1", "20", "10");
		// With weights 1, 1 and 1/10² = 0.01, the mean is (10 + 12 + 0.2) / 2.01 ≈ 11.0448.
		assertEquals(11.0448, new Average(dps).value(), 1e-4);
		// With a weight limit of 0.02, the light third point is dropped, the mean goes back to 11,
		// and its index 2 is listed as unused.
		Average a = new Average(points("", "10", "1", "12", "1", "20", "10"), 0.02);
		assertEquals(11, a.value(), 1e-9);
		assertEquals(2, a.unusedPointIndexesV().get(0));
	}

	@Test
	void threeWeightingOptionsForAsymmetricUncertainties() {
		// The option string picks how +2-1 becomes a variance: "1" uses the mean of squares (4 +
		// 1) / 2 = 2.5, while "2" and "" use the other two expressions checked below.
		double v1 = new Average(points("", "10", "+2-1", "12", "1"), "1").value();
		double v2 = new Average(points("", "10", "+2-1", "12", "1"), "2").value();
		double v3 = new Average(points("", "10", "+2-1", "12", "1"), "").value();
		assertEquals((10 / 2.5 + 12) / (1 / 2.5 + 1), v1, 1e-9);
		double V2 = 2 + 0.3633802276324186;
		assertEquals((10 / V2 + 12) / (1 / V2 + 1), v2, 1e-9);
		// The empty option starts from 2.25, the square of the mean uncertainty 1.5, and adds a
		// quarter of the term that option "2" adds.
		double V3 = 2.25 + 0.3633802276324186 / 4;
		assertEquals((10 / V3 + 12) / (1 / V3 + 1), v3, 1e-9);
	}

	@Test
	void halfLivesInOtherUnitsAreConverted() {
		Vector<DataPoint> dps = points("US", "1500", "100");
		dps.add(new DataPoint("1.4", "1", "MS", "[2]"));
		dps.add(new DataPoint("2", "LT", "MS", "[3]"));
		Average a = new Average(dps);
		// Building the Average rewrites the millisecond points in place into the first point's
		// unit: 1.4(1) MS becomes 1400(100) US.
		assertEquals("1400", dps.get(1).s());
		assertEquals("100", dps.get(1).ds());
		assertEquals("US", dps.get(1).unit());
		assertEquals("2000", dps.get(2).s());
		assertEquals("LT", dps.get(2).ds());
		// Only 1500(100) and 1400(100) carry uncertainties, so the mean is 1450; the LT point is
		// converted but not averaged.
		assertEquals(1450, a.value(), 1e-9);
		// hours to days is no power of ten
		Vector<DataPoint> days = points("D", "1.5", "1");
		days.add(new DataPoint("36", "2", "H", "[2]"));
		assertEquals(1.5, new Average(days).value(), 1e-9);
		// 36 H is 1.5 D, and the 2 H uncertainty becomes about 0.083 D, written as 8 in the last
		// digit of 1.50.
		assertEquals("1.50 8 D", days.get(1).s() + " " + days.get(1).ds() + " " + days.get(1).unit());
		SDS2XDX asymmetric = new Average().convertUnit("1.4", "+2-1", "MS", "US");
		assertEquals("1400 +200-100", asymmetric.s() + " " + asymmetric.ds());
	}

	@Test
	void newDataPointsReplaceTheOldOnes() {
		Average a = new Average(points("", "20", "1", "22", "1", "21", "1"));
		// The new points are averaged only after calculate is called, and the results then match
		// 10(1), 12(1) alone: mean 11, chi2 2.
		a.setDataPoints(points("", "10", "1", "12", "1"));
		a.calculate();
		assertEquals(11, a.value(), 1e-9);
		assertEquals(2, a.chi2(), 1e-9);
	}

	@Test
	void errorLimitGivesMoreDigits() {
		Average a = new Average(points("", "100.00", "28", "100.40", "28"));
		// Limit 25 allows at most 25 in the last digits, so an uncertainty of 28 is cut to one
		// digit (3) with one decimal less; limit 99 keeps 28.
		assertEquals("100.2(3)", a.formatWeighted(25).s() + "(" + a.formatWeighted(25).ds() + ")");
		assertEquals("100.20(28)", a.formatWeighted(99).s() + "(" + a.formatWeighted(99).ds() + ")");
	}

	@Test
	void comparingAverages() {
		Average a = new Average(points("", "10", "1", "12", "1"));
		Average same = new Average(points("", "10", "1", "12", "1"));
		Average wide = new Average(points("", "10", "5", "16", "5"));
		assertTrue(a.isEqualWeighted(same, 25));
		assertFalse(a.isEqualWeighted(wide, 25));
		// 0 means the formatted uncertainties are equal; a positive result means the caller's
		// uncertainty is the wider one.
		assertEquals(0, a.comparedWeightedUnc(same, 25));
		assertTrue(wide.comparedWeightedUnc(a, 25) > 0);
		assertTrue(a.comparedWeightedUnc(wide, 25) < 0);
		// 1.000(1) against 1.000(3)
		Average fine = new Average(points("", "1.000", "1", "1.000", "1"));
		// The numbers differ only in the uncertainty digit, so the comparison has to use the
		// scaled uncertainty, not the digits alone.
		assertTrue(fine.comparedWeightedUnc(new Average(points("", "1.000", "3", "1.000", "3")), 25) < 0);
	}
}
