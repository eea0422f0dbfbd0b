/*
 * Moves the selected nodes by mouse drag or arrow keys, snapping dragged nodes when enabled, and
 * records each drag as one undoable edit. A press stores each selected node's start location. A
 * drag places each node at its start plus the total pointer offset, then snaps it. Release builds
 * the edit from the start and end locations. Drag-selection is left to SelectionHandler, as are
 * drags with nothing selected.
 */
package flush.canvas;

import application.ApplicationContext;

import flush.FlushApp;
import flush.NodeEdit;
import flush.geom.BoxNode;
import flush.geom.LengthUnit;
import flush.geom.Unit;
import flush.geom.UnitInsets;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.UndoManager;

class MoveHandler extends SelectionHandler {
	Point2D prev_point = null;
	Map<BoxNode, Point2D> startPoints = null;
	/**
	 * Nodes are placed from startPoints plus this running total rather than moved step by step, so
	 * a snap in one step does not carry over into later steps.
	 */
	Point2D totalDragDistance = null;
	private boolean didMove = false;
	private Guide selectedGuide = null;

	private static final double snapDistance = 5;

	public MoveHandler(DrawingCanvas canvas) {
		super(canvas);
	}

	@Override
	public void mouseMoved(MouseEvent e, Point2D pt) {
	}

	@Override
	public void mousePressed(MouseEvent e, Point2D pt) {
		super.mousePressed(e, pt);

		// Focus lets the arrow-key handler below receive key events.
		canvas.requestFocusInWindow();

		if (!canvas.selectedNodes.isEmpty()) {
			prev_point = pt;
			startPoints = new HashMap<>();
			for (BoxNode n : canvas.selectedNodes) {
				startPoints.put(n, n.getLocation());
			}
			totalDragDistance = new Point2D.Double(0, 0);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e, Point2D pt) {
		if (operation == SelectionHandler.Operation.DragSelecting) {
			super.mouseDragged(e, pt);
			return;
		}

		if (!canvas.selectedNodes.isEmpty()) {
			if (prev_point != null) {
				didMove = true;
				double xoff = pt.getX() - prev_point.getX();
				double yoff = pt.getY() - prev_point.getY();
				totalDragDistance = new Point2D.Double(totalDragDistance.getX() + xoff,
						totalDragDistance.getY() + yoff);
				// The lines are cleared so that only snaps found in this step are drawn; snapXY
				// sets them again.
				canvas.snapLineHoriz = -1;
				canvas.snapLineVert = -1;
				for (BoxNode r : canvas.selectedNodes) {
					double nx = snapXY(startPoints.get(r).getX() + totalDragDistance.getX(), r, true);
					double ny = snapXY(startPoints.get(r).getY() + totalDragDistance.getY(), r, false);
					// translate takes a delta, so the snapped position is turned into an offset
					// from the current location.
					r.translate(nx - r.getX(), ny - r.getY());
				}
				prev_point = pt;
				canvas.repaint();
			}
		} else {
			super.mouseDragged(e, pt);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e, Point2D pt) {
		super.mouseReleased(e, pt);

		if (canvas.selectedNodes.isEmpty()) {
			return;
		}

		if (didMove) {
			didMove = false;
			// capture the move in an undo
			final Map<BoxNode, Point2D> start2Points = startPoints;
			startPoints = null;
			final Map<BoxNode, Point2D> endPoints = new HashMap<>();
			for (BoxNode n : canvas.selectedNodes) {
				endPoints.put(n, n.getLocation());
			}
			FlushApp app = (FlushApp) ApplicationContext.getInstance().getApplication();
			UndoManager undoManager = app.getUndoManager();
			NodeEdit edit = new NodeEdit() {
				@Override
				protected void nodeUndo() {
					for (BoxNode n : start2Points.keySet()) {
						n.setLocation(start2Points.get(n));
					}
					canvas.repaint();
				}

				@Override
				protected void nodeRedo() {
					for (BoxNode n : endPoints.keySet()) {
						n.setLocation(endPoints.get(n));
					}
					canvas.repaint();
				}
			};
			undoManager.addEdit(edit);
		}

		operation = Operation.None;
		canvas.snapLineHoriz = -1;
		canvas.snapLineVert = -1;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	private void translateSelected(int xoff, int yoff) {
		for (BoxNode n : canvas.selectedNodes) {
			n.translate(xoff, yoff);
		}
		canvas.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Shift moves by 10 instead of 1; key moves are not snapped and add no undo edit.
		int scale = 1;
		if (e.isShiftDown()) {
			scale = 10;
		}

		if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			translateSelected(scale, 0);
		}
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			translateSelected(-scale, 0);
		}
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			translateSelected(0, -scale);
		}
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			translateSelected(0, scale);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	
	/**
	 * Snaps the leading edge, then the centre, then the trailing edge, each check taking the
	 * previous result. Example: width 40, target 97, guide at 140: the trailing edge 137 is within
	 * 5 of 140, so the target becomes 100.
	 */
	private double snapXY(double target, BoxNode node, boolean vert) {
		if (!canvas.isSnapCanvas()) {
			return target;
		}
		double size = vert ? node.getWidth() : node.getHeight();
		target = snapXY(target, vert);
		target = snapXY(target + (size / 2), vert) - (size / 2);
		target = snapXY(target + size, vert) - size;
		return target;
	}

	private double snapXY(double target, boolean vert) {
		// Candidates are the page start, centre and end and both margins, shifted by the
		// background offset.
		if (canvas.isSnapToDocumentBounds()) {
			double off = vert ? DrawingCanvas.backgroundOffset.getX() : DrawingCanvas.backgroundOffset.getY();
			LengthUnit size = vert ? canvas.getCurrentPage().getWidth() : canvas.getCurrentPage().getHeight();
			UnitInsets mar = canvas.getCurrentPage().getMargins();
			LengthUnit lm = vert ? mar.getLeft() : mar.getTop();
			LengthUnit rm = vert ? mar.getRight() : mar.getBottom();

			target = snapXY(target, off, vert);
			target = snapXY(target, off + size.as(Unit.Pixels) / 2, vert);
			target = snapXY(target, off + size.as(Unit.Pixels), vert);
			target = snapXY(target, off + lm.as(Unit.Pixels), vert);
			target = snapXY(target, off + size.as(Unit.Pixels) - rm.as(Unit.Pixels), vert);
		}

		if (canvas.isSnapToGuides()) {
			for (Guide g : canvas.guides) {
				if (g.getOrientation() == Guide.Orientation.Vertical && vert) {
					target = snapXY(target, g.getLocation(), vert);
				}
				if (g.getOrientation() == Guide.Orientation.Horizontal && !vert) {
					target = snapXY(target, g.getLocation(), vert);
				}
			}
		}
		
		return target;
	}

	/**
	 * Snaps only when strictly within 5 and records the snap line; a later candidate can overwrite
	 * both.
	 */
	private double snapXY(double target, double targetSnap, boolean vert) {
		if (Math.abs(target - targetSnap) < snapDistance) {
			if (vert) {
				canvas.snapLineVert = targetSnap;
			} else {
				canvas.snapLineHoriz = targetSnap;
			}
			return targetSnap;
		} else {
			return target;
		}
	}

}
