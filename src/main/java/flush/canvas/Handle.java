/*
 * Hit-testable square handle at one of eight spots on a BoxNode's edges. getLocation gives the
 * spot relative to the node's top-left corner. contains adds the node's position to that spot and
 * tests a square around it whose half-width is divided by the zoom scale, so the handle keeps the
 * same on-screen size at any zoom.
 */
package flush.canvas;

import flush.geom.BoxNode;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;

class Handle {
	public Dimension size;
	public BoxNode node;
	public Position position;

	enum Position {
		TopLeft, Top, TopRight, Right, BottomRight, Bottom, BottomLeft, Left, None, Other
	}

	public Handle(BoxNode node, Position pos) {
		this(node);
		this.position = pos;
	}

	public Handle(BoxNode node) {
		this.node = node;
		size = new Dimension(10, 10);
	}

	double ptoff = 0;

	/**
	 * None and Other reach the default branch and return (0, 0).
	 */
	public Point2D getLocation() {
		switch (position) {
			case TopLeft:
				return new Point2D.Double(-ptoff, -ptoff);
			case Top:
				return new Point2D.Double(node.getWidth() / 2d - ptoff, -ptoff);
			case TopRight:
				return new Point2D.Double(node.getWidth() - ptoff, -ptoff);
			case Right:
				return new Point2D.Double(node.getWidth() - ptoff, node.getHeight() / 2d - ptoff);
			case BottomRight:
				return new Point2D.Double(node.getWidth() - ptoff, node.getHeight() - ptoff);
			case Bottom:
				return new Point2D.Double(node.getWidth() / 2d - ptoff, node.getHeight() - ptoff);
			case BottomLeft:
				return new Point2D.Double(-ptoff, node.getHeight() - ptoff);
			case Left:
				return new Point2D.Double(-ptoff, node.getHeight() / 2d - ptoff);
			default:
				break;
		}

		return new Point(0, 0);
	}

	public boolean contains(Point2D pt, double scale) {
		Point2D loc = getLocation();
		Point2D ref = new Point2D.Double(loc.getX() + node.getX(), loc.getY() + node.getY());

		// Example: a width of 10 at scale 2 gives a half-width of 2.5, so the hit box spans 5
		// units in canvas coordinates.
		double s = size.getWidth() / 2d;
		s /= scale;

		if (between(ref.getX() - s, pt.getX(), ref.getX() + s) && between(ref.getY() - s, pt.getY(), ref.getY() + s)) {
			return true;
		}

		return false;
	}

	public boolean between(double lowerBounds, double value, double upperBounds) {
		if (value >= lowerBounds && value <= upperBounds) {
			return true;
		}
		return false;
	}
}
