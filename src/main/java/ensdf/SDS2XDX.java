package ensdf;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import nds.util.Str;

/**
 * Reads an ENSDF value and uncertainty as numbers. The uncertainty counts units of the value's last
 * digit: "12" on "123.45" is 0.12, on "1.23E4" it is 1200; "+12-10" gives dxu 0.12 and dxl 0.10.
 * An uncertainty that is empty or not numeric (LT, GT, AP, SY, ...) gives 0.
 */
public class SDS2XDX {

	private String s = "", ds = "";
	private double x = 0, dx = 0, dxu = 0, dxl = 0;
	private int errorLimit = 25;

	public SDS2XDX(String s, String ds) {
		this.s = s.trim();
		this.ds = ds.trim();
		parse();
	}

	private void parse() {
		// A value that is not numeric reads as 0, and all its uncertainties stay 0.
		x = Str.isNumeric(s) ? Double.parseDouble(s) : 0;
		dx = dxu = dxl = 0;
		String up = ds, low = ds;
		// Only the "+up-low" order is split. Any other form fails the digit test below, so every
		// uncertainty stays 0.
		if (ds.matches("\\+\\d+-\\d+")) {
			up = ds.substring(1, ds.indexOf('-'));
			low = ds.substring(ds.indexOf('-') + 1);
		}
		// A symmetric ds serves as both up and low.
		if (!Str.isNumeric(s) || !up.matches("\\d+") || !low.matches("\\d+")) {
			return;
		}
		// Example: "1.23E4" with "12" has exponent 4 and 2 decimals, so dx = 12 x 10^2 = 1200.
		// "123.45" with "12" gives 12 x 10^-2 = 0.12.
		String[] parts = s.toUpperCase().split("E");
		int exponent = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		int decimals = parts[0].contains(".") ? parts[0].length() - parts[0].indexOf('.') - 1 : 0;
		// BigDecimal keeps 12 x 10^-2 exact until it becomes a double.
		dxu = new BigDecimal(up).scaleByPowerOfTen(exponent - decimals).doubleValue();
		dxl = new BigDecimal(low).scaleByPowerOfTen(exponent - decimals).doubleValue();
		// dx is the mean of the two sides; "+12-10" on "123.45" gives 0.11.
		dx = (dxu + dxl) / 2;
	}

	/**
	 * Value and uncertainty times f, written again at this error limit; with no numeric
	 * uncertainty, s keeps the count of significant digits it had ("1500" times 0.001 gives
	 * "1.500").
	 */
	public SDS2XDX multiply(float f) {
		SDS2XDX out;
		if (dx > 0) {
			XDX2SDS x2s = new XDX2SDS(x * f, dxu * f, dxl * f, errorLimit);
			out = new SDS2XDX(x2s.s(), x2s.ds());
		} else {
			// Significant digits are counted on the mantissa. Leading zeros are dropped and
			// trailing ones kept: "0.0150" counts 3 and "1500" counts 4.
			String digits = s.toUpperCase().split("E")[0].replaceAll("[^0-9]", "").replaceAll("^0+", "");
			// At least 1, because MathContext precision 0 would mean unlimited; "0" has no digits
			// left here.
			int n = Math.max(1, digits.length());
			BigDecimal v = new BigDecimal(x * f).round(new MathContext(n, RoundingMode.HALF_UP));
			// Restores zeros that rounding cannot add; "1500" times 0.5 rounds to 750 (3 digits),
			// and this makes it "750.0".
			if (v.precision() < n) {
				v = v.setScale(v.scale() + n - v.precision());
			}
			out = new SDS2XDX(v.toPlainString(), ds);
		}
		// Constructors reset the limit to 25, so this object's limit is copied across.
		out.setErrorLimit(errorLimit);
		return out;
	}

	/**
	 * When s has more digits after the dot than maxNDigitsAfterDot, s is rounded half-up to that
	 * many and ds is expressed in the new last digit (rounded half-up, at least 1).
	 */
	public static SDS2XDX checkUncertainty(String s, String ds, int maxNDigitsAfterDot, int errorLimit) {
		SDS2XDX out = new SDS2XDX(s, ds);
		int dot = out.s.indexOf('.');
		if (dot >= 0 && out.s.length() - dot - 1 > maxNDigitsAfterDot) {
			String newS = new BigDecimal(out.s).setScale(maxNDigitsAfterDot, RoundingMode.HALF_UP).toPlainString();
			String newDS = out.ds;
			// A non-numeric ds, such as LT or an empty one, is kept as it is.
			if (out.dx > 0) {
				// The floor of 1 keeps a rounded uncertainty from reaching 0. Example: "1.2345"
				// "12" with max 2 gives 0.12 units, so the result is "1.23" "1".
				newDS = XDX2SDS.ds(Math.max(1, XDX2SDS.scaled(out.dxu, maxNDigitsAfterDot)),
						Math.max(1, XDX2SDS.scaled(out.dxl, maxNDigitsAfterDot)));
			}
			out = new SDS2XDX(newS, newDS);
		}
		out.setErrorLimit(errorLimit);
		return out;
	}

	public void setS(String s) {
		this.s = s.trim();
		// The value is parsed again, so x and dx always follow the current text.
		parse();
	}

	public void setDS(String ds) {
		this.ds = ds.trim();
		parse();
	}

	public void setErrorLimit(int errorLimit) {
		this.errorLimit = errorLimit;
	}

	public String s() {
		return s;
	}

	public String ds() {
		return ds;
	}

	public double x() {
		return x;
	}

	public double dx() {
		return dx;
	}

	public double dxu() {
		return dxu;
	}

	public double dxl() {
		return dxl;
	}
}
