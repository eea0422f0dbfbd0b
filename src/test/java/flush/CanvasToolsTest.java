/*
 * Drives a running FlushFrame through Fixture helpers with synthetic mouse, key and menu events
 * and checks what each canvas tool does to nodes, paths, guides and the selection. Points given to
 * click, drag, press and release are document coordinates that screen() turns into canvas pixels,
 * so the expected numbers hold whatever the zoom. Nodes are placed on the event thread through
 * run(), and tests that add guides or turn on snapping undo that in finally so later tests don't
 * inherit it.
 */
package flush;

import static flush.Fixture.click;
import static flush.Fixture.drag;
import static flush.Fixture.key;
import static flush.Fixture.menu;
import static flush.Fixture.mouse;
import static flush.Fixture.run;
import static flush.Fixture.screen;
import static flush.Fixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flush.canvas.DrawingCanvas.ToolMode;
import flush.canvas.Guide;
import flush.geom.BoxNode;
import flush.geom.PathNode;
import flush.geom.PathNode.BezierPoint;
import flush.geom.RectNode;
import flush.geom.TextNode;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class CanvasToolsTest {

    /**
     * Sets the location and adds the node in one run() call; a new RectNode is 100 by 100, as the
     * handle test shows, so one at 50,50 spans 50 to 150.
     */
    private static BoxNode add(FlushFrame f, BoxNode node, double x, double y) throws Exception {
        run(() -> {
            node.setLocation(new Point2D.Double(x, y));
            f.canvas.getCurrentLayer().addNode(node);
        });
        return node;
    }

    private static void press(FlushFrame f, double x, double y, int modifiers) throws Exception {
        Point2D p = screen(f, x, y);
        mouse(f.canvas, MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), modifiers, 1);
    }

    private static void dragTo(FlushFrame f, double x, double y) throws Exception {
        Point2D p = screen(f, x, y);
        mouse(f.canvas, MouseEvent.MOUSE_DRAGGED, p.getX(), p.getY(), InputEvent.BUTTON1_DOWN_MASK, 1);
    }

    private static void release(FlushFrame f, double x, double y, int clicks) throws Exception {
        Point2D p = screen(f, x, y);
        // The release carries no button mask and takes the click count, so a count of 2 makes it a
        // double-click.
        mouse(f.canvas, MouseEvent.MOUSE_RELEASED, p.getX(), p.getY(), 0, clicks);
    }

    @Test
    void selectionByClickShiftClickAndRubberBand() throws Exception {
        FlushFrame f = start();
        BoxNode a = add(f, new RectNode(), 20, 20);
        BoxNode b = add(f, new RectNode(), 180, 60);
        // a at 20,20 covers 60,60 and b at 180,60 covers 200,100; 170,10 is outside both, so that
        // click clears the selection, and the band from 170,10 to 190,70 reaches b only.
        click(f, 60, 60, 0);
        assertEquals(Set.of(a), f.canvas.getSelectedNodes());
        click(f, 200, 100, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(Set.of(a, b), f.canvas.getSelectedNodes());
        click(f, 170, 10, 0);
        assertTrue(f.canvas.getSelectedNodes().isEmpty());
        drag(f, 0, 170, 10, 190, 70);
        assertEquals(Set.of(b), f.canvas.getSelectedNodes());
    }

    @Test
    void moveSnapsToAGuideAndShowsTheSnapLine() throws Exception {
        FlushFrame f = start();
        BoxNode rect = add(f, new RectNode(), 50, 50);
        List<Guide> guides = Fixture.field(f.canvas, "guides");
        Guide guide = new Guide();
        guide.setLocation(103);
        guides.add(guide);
        run(() -> {
            f.canvas.setSnapCanvas(true);
            f.canvas.setSnapToGuides(true);
        });
        try {
            // The drag moves the rect by 50,20 to x 100, which snaps to the guide at 103; y 70 has
            // nothing to snap to, so snapLineHoriz stays at -1, the value for no line.
            press(f, 100, 100, 0);
            dragTo(f, 150, 120);
            assertEquals(103, rect.getX());
            assertEquals(70, rect.getY());
            assertEquals(103, f.canvas.snapLineVert);
            assertEquals(-1, f.canvas.snapLineHoriz);
            release(f, 150, 120, 1);
            assertEquals(-1, f.canvas.snapLineVert);
        } finally {
            guides.clear();
            run(() -> {
                f.canvas.setSnapCanvas(false);
                f.canvas.setSnapToGuides(false);
            });
        }
    }

    @Test
    void moveSnapsTheCentreToThePageCentre() throws Exception {
        FlushFrame f = start();
        BoxNode rect = add(f, new RectNode(), 50, 50);
        run(() -> {
            f.canvas.setSnapCanvas(true);
            f.canvas.setSnapToDocumentBounds(true);
        });
        try {
            // Moving by 48 puts x at 98, so the 100-wide rect's centre is at 148 before it snaps.
            drag(f, 0, 100, 100, 148, 60);
            assertEquals(100, rect.getX(), "centre 148 snaps to the page centre 150");
        } finally {
            run(() -> {
                f.canvas.setSnapCanvas(false);
                f.canvas.setSnapToDocumentBounds(false);
            });
        }
    }

    @Test
    void arrowKeysNudgeByOneAndShiftByTen() throws Exception {
        FlushFrame f = start();
        BoxNode rect = add(f, new RectNode(), 50, 50);
        click(f, 100, 100, 0);
        // Right adds 1 to x, Shift+Down adds 10 to y and Up takes 1 back: 51 and 59.
        key(f, KeyEvent.VK_RIGHT, 0);
        key(f, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        key(f, KeyEvent.VK_UP, 0);
        assertEquals(51, rect.getX());
        assertEquals(59, rect.getY());
    }

    @Test
    void handleDragResizesShiftKeepsItSquareAndUndoRestores() throws Exception {
        FlushFrame f = start();
        BoxNode rect = add(f, new RectNode(), 50, 50);
        click(f, 100, 100, 0);
        // The bottom-right handle starts at 150,150, so ending at 170,160 gives 120 by 110; the
        // Shift drag on the right edge then makes the width 140 and the height follows. Undo
        // reverses only that last drag.
        drag(f, 0, 150, 150, 160, 155, 170, 160);
        assertEquals(120, rect.getWidth());
        assertEquals(110, rect.getHeight());
        drag(f, InputEvent.SHIFT_DOWN_MASK, 170, 110, 190, 110);
        assertEquals(140, rect.getWidth());
        assertEquals(140, rect.getHeight());
        menu(f, "Edit", "Undo");
        assertEquals(120, rect.getWidth());
        assertEquals(110, rect.getHeight());
        assertEquals(50, rect.getX());
    }

    @Test
    void guideIsDraggedByTheSelectionTool() throws Exception {
        FlushFrame f = start();
        List<Guide> guides = Fixture.field(f.canvas, "guides");
        Guide guide = new Guide();
        guide.setOrientation(Guide.Orientation.Horizontal);
        guide.setLocation(40);
        guides.add(guide);
        try {
            // The press at y 41 lands within reach of the guide at 40, and the guide ends at the
            // last drag point's y.
            drag(f, 0, 200, 41, 200, 60, 210, 90);
            assertEquals(90, guide.getLocation());
        } finally {
            guides.clear();
        }
    }

    /** Slip: after Transform and back to Selection, the double-click editor must still open. */
    @Test
    void doubleClickEditsTextInPlaceAfterSwitchingTools() throws Exception {
        FlushFrame f = start();
        TextNode text = (TextNode) add(f, new TextNode(), 20, 20);
        menu(f, "Tools", "Transform");
        menu(f, "Tools", "Selection");
        // A press then a release with a click count of 2 opens the editor as the canvas's only
        // child, a JScrollPane around a JTextArea.
        press(f, 60, 60, 0);
        release(f, 60, 60, 2);
        assertEquals(1, f.canvas.getComponentCount());
        JTextArea area = (JTextArea) ((JScrollPane) f.canvas.getComponent(0)).getViewport().getView();
        assertEquals("[type\nhere]", area.getText());
        run(() -> {
            area.setText("edited");
            // Calling the focus listeners directly commits the editor's text to the node without
            // moving real focus; removeAll then takes the editor away.
            for (FocusListener l : area.getFocusListeners()) {
                l.focusLost(new FocusEvent(area, FocusEvent.FOCUS_LOST));
            }
        });
        assertEquals("edited", text.getText());
        run(() -> f.canvas.removeAll());
    }

    /** Slip: at 200% with the page centred, a press inside the node moved it, not rotated it. */
    @Test
    void transformToolRotatesMovesThePointAndMovesTheNodeAtAnyZoom() throws Exception {
        FlushFrame f = start();
        BoxNode rect = add(f, new RectNode(), 50, 50);
        click(f, 100, 100, 0);
        menu(f, "Tools", "Transform");
        menu(f, "View", "Zoom In");
        // A positive offset shows the page is centred at 200%, the case the point mapping has to
        // get right.
        assertTrue(f.canvas.getOffsetX() > 0);

        // The rect's centre is 100,100; dragging from 100 to its right round to 100 below it turns
        // it a quarter turn, pi/2.
        drag(f, 0, 200, 100, 100, 200);
        assertEquals(Math.PI / 2, rect.getRotationAngle(), 1e-9);
        run(() -> rect.setRotationAngle(0));

        // A press on the rotation point moves it by 10,20; it is kept relative to the node, so the
        // centre's 50,50 becomes 60,70.
        drag(f, 0, 100, 100, 110, 120);
        assertEquals(new Point2D.Double(60, 70), rect.getRotationPoint());

        // A press inside the node away from the point moves the node by 10,20 and leaves the angle
        // at 0.
        drag(f, 0, 60, 60, 70, 80);
        assertEquals(60, rect.getX());
        assertEquals(70, rect.getY());
        assertEquals(0, rect.getRotationAngle());
    }

    @Test
    void penClicksPointsDragsACurveAndClosesOnTheFirstPoint() throws Exception {
        FlushFrame f = start();
        menu(f, "Tools", "Pen");
        click(f, 10, 10, 0);
        click(f, 60, 10, 0);
        // Points are stored relative to the first click at 10,10, so the second is 50,0 and the
        // third 50,50; dragging from it to 80,60 puts cp2 at 70,50 and mirrors cp1 through the
        // point to 30,50.
        drag(f, 0, 60, 60, 80, 60);
        PathNode path = (PathNode) f.canvas.getCurrentLayer().getNodes().get(0);
        assertEquals(1, f.canvas.getCurrentLayer().getNodes().size());
        List<BezierPoint> points = path.getPoints();
        assertEquals(3, points.size());
        assertEquals(new Point2D.Double(50, 0), new Point2D.Double(points.get(1).getX(), points.get(1).getY()));
        BezierPoint curved = points.get(2);
        assertEquals(BezierPoint.Type.Curved, curved.getType());
        assertEquals(new Point2D.Double(70, 50), curved.cp2);
        assertEquals(new Point2D.Double(30, 50), curved.cp1);
        assertFalse(path.isClosed());
        // A click at 11,11, beside the first point, closes the path and adds no point.
        click(f, 11, 11, 0);
        assertTrue(path.isClosed());
        assertEquals(3, points.size());

        drag(f, InputEvent.META_DOWN_MASK, 200, 100, 220, 120);
        assertTrue(f.canvas.getSelectedNodes().isEmpty(), "a meta-click drops the path");
        // Alt is pressed as a key first, then the Alt drag lands where there is no point.
        key(f, KeyEvent.VK_ALT, InputEvent.ALT_DOWN_MASK);
        drag(f, InputEvent.ALT_DOWN_MASK, 200, 100, 220, 120);
        assertEquals(2, f.canvas.getCurrentLayer().getNodes().size(), "with no point to convert, a drag starts a path");
    }

    private static PathNode corners(FlushFrame f, double... xy) throws Exception {
        PathNode path = new PathNode();
        for (int i = 0; i < xy.length; i += 2) {
            path.addPoint(new BezierPoint(new Point2D.Double(xy[i], xy[i + 1])));
        }
        // Placed at 20,20, so a corner at x,y is clicked at x+20,y+20.
        return (PathNode) add(f, path, 20, 20);
    }

    /** Slip: the click 3 beside the first segment was ignored when the next piece's line ran close. */
    @Test
    void addPointSplitsTheSegmentClickedBeside() throws Exception {
        FlushFrame f = start();
        PathNode path = corners(f, 0, 0, 100, 0, 150, -3);
        menu(f, "Tools", "Move Point");
        // Move Point first selects the corner at 100,0, clicked at local 100,-1; the Add Point
        // click at local 50,3 lies 3 below the first segment, and the new point splits it at about
        // 50,0.
        click(f, 120, 19, 0);
        menu(f, "Tools", "Add Point");
        click(f, 70, 23, 0);
        List<BezierPoint> points = path.getPoints();
        assertEquals(4, points.size());
        assertEquals(50, points.get(1).getX(), 1);
        assertEquals(0, points.get(1).getY(), 1);
        assertEquals(100, points.get(2).getX());
        // Projecting 5,-5 on the direction 0,1 from the start gives -5, a signed length.
        assertEquals(-5, PathNode.findLengthOfClosestPointOnLineToPoint(new Point2D.Double(0, 0),
                new Point2D.Double(0, 10), new Point2D.Double(5, -5)), 1e-9, "a point above the start lies behind it");
    }

    @Test
    void removePointRemovesThePointClicked() throws Exception {
        FlushFrame f = start();
        PathNode path = corners(f, 0, 0, 100, 0, 100, 80);
        menu(f, "Tools", "Remove Point");
        // 119,21 is local 99,1, beside the middle corner, so 100,80 moves up to index 1.
        click(f, 119, 21, 0);
        assertEquals(2, path.getPoints().size());
        assertEquals(80, path.getPoints().get(1).getY());
    }

    @Test
    void convertPointCurvesACornerAndBreaksAHandle() throws Exception {
        FlushFrame f = start();
        PathNode path = corners(f, 0, 0, 100, 0, 100, 80);
        BezierPoint middle = path.getPoints().get(1);
        menu(f, "Tools", "Convert Point");
        // Dragging from the corner at 100,0 to local 120,10 sets cp2 there and mirrors cp1 to
        // 80,-10.
        drag(f, 0, 119, 21, 140, 30);
        assertEquals(BezierPoint.Type.Curved, middle.getType());
        assertEquals(new Point2D.Double(120, 10), middle.cp2);
        assertEquals(new Point2D.Double(80, -10), middle.cp1);

        // This drag grabs cp1 at local 80,-10 and moves it to 80,20.
        drag(f, 0, 100, 10, 100, 40);
        assertEquals(new Point2D.Double(80, 20), middle.cp1);
        assertEquals(new Point2D.Double(120, 10), middle.cp2, "the other handle stays: the point is broken");

        // A click on the point itself makes it a corner again and puts cp1 back on the point.
        click(f, 120, 20, 0);
        assertEquals(BezierPoint.Type.Corner, middle.getType());
        assertEquals(new Point2D.Double(100, 0), middle.cp1);

        menu(f, "Tools", "Move Point");
        // Moving by 10,5 takes the point from 100,0 to 110,5.
        drag(f, 0, 120, 20, 130, 25);
        assertEquals(new Point2D.Double(110, 5), new Point2D.Double(middle.getX(), middle.getY()), "a point clicked twice moves once");
    }

    @Test
    void movePointDragsPointsHandlesAndThePath() throws Exception {
        FlushFrame f = start();
        PathNode path = corners(f, 0, 0, 100, 0, 100, 80);
        List<BezierPoint> points = path.getPoints();
        menu(f, "Tools", "Move Point");
        click(f, 119, 21, 0);
        // Shift adds the corner at 100,80 to the selected middle one, and dragging by 10,5 moves
        // both.
        click(f, 120, 100, InputEvent.SHIFT_DOWN_MASK);
        drag(f, 0, 120, 100, 130, 105);
        assertEquals(new Point2D.Double(110, 5), new Point2D.Double(points.get(1).getX(), points.get(1).getY()));
        assertEquals(new Point2D.Double(110, 85), new Point2D.Double(points.get(2).getX(), points.get(2).getY()));

        BezierPoint first = points.get(0);
        first.setType(BezierPoint.Type.Curved);
        first.cp2 = new Point2D.Double(20, 0);
        first.cp1 = new Point2D.Double(-20, 0);
        // The press at local 20,0 grabs cp2 and moves it to 20,20.
        drag(f, 0, 40, 20, 40, 40);
        assertEquals(new Point2D.Double(20, 20), first.cp2);
        assertEquals(new Point2D.Double(-20, -20), first.cp1, "a bound handle mirrors the other");
        assertEquals(0, path.getBounds().getX(), "no curve runs from the first point back to itself");

        // The press at local 70,10 is on no point or handle, and the drag moves the whole path by
        // 5,10 from 20,20.
        drag(f, 0, 90, 30, 95, 40);
        assertEquals(25, path.getX());
        assertEquals(30, path.getY());
    }
}
