/*
 * Holds one value for averaging both as its ENSDF strings and as the numbers SDS2XDX reads from
 * them; setS sets both together, while setX changes only x and dx and leaves the strings, dxp and
 * dxm as they were.
 */
package check;

import ensdf.SDS2XDX;

/**
 * One measured value for averaging, read from its ENSDF strings; label names its source.
 */
public class DataPoint {

	private String s = "", ds = "", unit = "", label = "";
	private double x, dx, dxp, dxm;

	public DataPoint(String s, String ds, String unit, String label) {
		setS(s, ds);
		this.unit = unit;
		this.label = label;
	}

	public void setS(String s, String ds) {
		SDS2XDX s2x = new SDS2XDX(s, ds);
		this.s = s2x.s();
		this.ds = s2x.ds();
		x = s2x.x();
		dx = s2x.dx();
		dxp = s2x.dxu();
		dxm = s2x.dxl();
	}

	public void setX(double x, double dx) {
		this.x = x;
		this.dx = dx;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double x() {
		return x;
	}

	public double dx() {
		return dx;
	}

	public double dxp() {
		return dxp;
	}

	public double dxm() {
		return dxm;
	}

	public String s() {
		return s;
	}

	public String ds() {
		return ds;
	}

	public String unit() {
		return unit;
	}

	public String label() {
		return label;
	}
}
