/*
 * Models a canvas guide line. A horizontal guide sits at a y coordinate and a vertical one at an x
 * coordinate, so distance and setLocationFromPoint read only the coordinate that matches the
 * orientation.
 */
package flush.canvas;

import java.awt.geom.Point2D;

public class Guide {
	public static enum Orientation {
		Horizontal, Vertical
	}
	 
	private Orientation orientation = Orientation.Vertical;

	private double location = -1;
	
	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public double getLocation() {
		return location;
	}

	public void setLocation(double location) {
		this.location = location;
	}
	
	/**
	 * Example: a vertical guide at 100 is 3 away from point (103, 50), because the y coordinate is
	 * ignored.
	 */
	public double distance(Point2D pt) {
		if (getOrientation() == Orientation.Horizontal) {
			return Math.abs(pt.getY() - location);
		} else {
			return Math.abs(pt.getX() - location);
		}
	}
	
	public void setLocationFromPoint(Point2D pt) {
		if (getOrientation() == Orientation.Horizontal) {
			setLocation(pt.getY());
		} else {
			setLocation(pt.getX());
		}
	}
	
}
