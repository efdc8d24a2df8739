package ensdf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes a number and its uncertainty the ENSDF way: the uncertainty as a count of units of the
 * value's last digit, with as many decimals as keep that count at or below the error limit. For
 * limit 25, (123.456, 0.034) gives "123.46" "3"; for limit 99 it gives "123.456" "34".
 */
public class XDX2SDS {

	private String s = "";
	private String ds = "";

	public XDX2SDS(double x, double dx, int errorLimit) {
		this(x, dx, dx, errorLimit);
	}

	/**
	 * The decimals come from the larger side; ds is "+P-M", or "P" when both sides round alike.
	 */
	public XDX2SDS(double x, double dxp, double dxm, int errorLimit) {
		double dx = Math.max(dxp, dxm);
		// With no uncertainty, ds stays "" and the value loses its trailing zeros.
		if (dx <= 0) {
			s = decimal(x).stripTrailingZeros().toPlainString();
			return;
		}
		int n = 0;
		// When even whole units exceed the limit, n stays 0 and never goes negative; dx 1234 at
		// limit 25 gives ds "1234".
		if (scaled(dx, 0) <= errorLimit) {
			// Decimals are added while the count stays within the limit. For 0.034 at limit 25: 1
			// decimal gives 0, 2 give 3, 3 give 34 > 25, so n = 2.
			while (scaled(dx, n + 1) <= errorLimit) {
				n++;
			}
		}
		s = decimal(x).setScale(n, RoundingMode.HALF_UP).toPlainString();
		// Both sides are scaled at the n taken from the larger side.
		ds = ds(scaled(dxp, n), scaled(dxm, n));
	}

	/**
	 * A double that is exactly a float is read as the float's shortest decimal, so that binary
	 * noise such as 0.35f = 0.3499999940 does not decide a rounding.
	 */
	private static BigDecimal decimal(double v) {
		return new BigDecimal(((float) v == v) ? Float.toString((float) v) : Double.toString(v));
	}

	// v in units of 10^-n, rounded half-up
	static long scaled(double v, int n) {
		return decimal(v).movePointRight(n).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	// "+P-M", or "P" when both sides are alike
	static String ds(long p, long m) {
		return (p == m) ? Long.toString(p) : "+" + p + "-" + m;
	}

	public String s() {
		return s;
	}

	public String ds() {
		return ds;
	}
}
