package ame;

import java.awt.Point;

/**
 * A small value holder that ame.Test clones.
 */
public class PointWrap implements Cloneable {
	public int a, b;
	public Point c = new Point();

	/**
	 * Gives the copy its own Point, so changing t3.c leaves t1.c as it was.
	 */
	@Override
	public PointWrap clone() throws CloneNotSupportedException {
		// super.clone copies a and b and shares c until the next line.
		PointWrap out = (PointWrap) super.clone();
		out.c = new Point(c);
		return out;
	}
}
