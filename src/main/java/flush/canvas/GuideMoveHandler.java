/*
 * Adds guide dragging on top of ResizeHandler. When the pointer is within 3 units of a guide, it
 * sets the cursor, takes over the operation and moves that guide during a drag; otherwise each
 * event goes to the superclass. The operation field is shared with the superclass, so setting it
 * to GuideMove diverts later drags here until release resets it.
 */
package flush.canvas;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class GuideMoveHandler extends ResizeHandler {
	Guide selectedGuide = null;

	public GuideMoveHandler(DrawingCanvas canvas) {
		super(canvas);
	}

	@Override
	public void mouseMoved(MouseEvent e, Point2D pt) {
		Guide closest = getClosestGuide(pt);
		if (closest == null) {
			if (operation == Operation.GuideMove) {
				operation = Operation.None;
			}
			canvas.setCursor(Cursor.getDefaultCursor());
			super.mouseMoved(e, pt);
			return;
		}

		operation = Operation.GuideMove;
		if (closest.getOrientation() == Guide.Orientation.Horizontal) {
			canvas.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		} else {
			canvas.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		}
	}

	@Override
	public void mousePressed(MouseEvent e, Point2D pt) {
		Guide closest = getClosestGuide(pt);
		if (closest == null) {
			super.mousePressed(e, pt);
			return;
		}

		operation = Operation.GuideMove;
		selectedGuide = closest;
	}

	/**
	 * Returns the first guide, in canvas order, that is closer than 3 units, not the nearest one,
	 * so a point between two close guides picks the earlier guide.
	 */
	private Guide getClosestGuide(Point2D pt) {
		for (Guide g : canvas.guides) {
			if (g.distance(pt) < 3) {
				return g;
			}
		}
		return null;
	}
	
	@Override
	public void mouseDragged(MouseEvent e, Point2D pt) {
		if (operation != Operation.GuideMove) {
			super.mouseDragged(e, pt);
			return;
		}
		
		selectedGuide.setLocationFromPoint(pt);
		canvas.repaint();
	}
	
	@Override
	public void mouseReleased(MouseEvent e, Point2D pt) {
		if (operation == Operation.GuideMove) {
			operation = Operation.None;
			selectedGuide = null;
			canvas.setCursor(Cursor.getDefaultCursor());
		}
		super.mouseReleased(e, pt);
	}

}
