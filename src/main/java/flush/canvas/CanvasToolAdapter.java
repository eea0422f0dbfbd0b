/*
 * Forwards each mouse and key event from the canvas to whichever CanvasTool was set last. Mouse
 * points are first taken from canvas pixels back to document coordinates by inverting the canvas
 * transform; key events pass through as they are. A tool must be set before events arrive, as each
 * method calls it without a null check.
 */
package flush.canvas;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.joshy.util.u;

/**
 * Listens to the canvas and hands each event to the current tool, with the mouse point taken back
 * through the canvas transform into document coordinates.
 */
public class CanvasToolAdapter implements MouseListener, MouseMotionListener, KeyListener {
    private DrawingCanvas canvas;
    private CanvasTool tool;

    public CanvasToolAdapter(DrawingCanvas canvas) {
        this.canvas = canvas;
    }

    public void setTool(CanvasTool tool) {
        this.tool = tool;
    }

    public CanvasTool getTool() {
        return tool;
    }

    private Point2D toDocument(MouseEvent e) {
        try {
            // inverseTransform builds a new point; if the transform cannot be inverted, as with a
            // zero scale, the raw pixel point is passed on so the tool still gets the event.
            return canvas.getTransform().inverseTransform(e.getPoint(), null);
        } catch (NoninvertibleTransformException ex) {
            u.p(ex);
            return e.getPoint();
        }
    }

    public void mouseClicked(MouseEvent e) {
        tool.mouseClicked(e, toDocument(e));
    }

    public void mousePressed(MouseEvent e) {
        tool.mousePressed(e, toDocument(e));
    }

    public void mouseReleased(MouseEvent e) {
        tool.mouseReleased(e, toDocument(e));
    }

    public void mouseEntered(MouseEvent e) {
        tool.mouseEntered(e, toDocument(e));
    }

    public void mouseExited(MouseEvent e) {
        tool.mouseExited(e, toDocument(e));
    }

    public void mouseDragged(MouseEvent e) {
        tool.mouseDragged(e, toDocument(e));
    }

    public void mouseMoved(MouseEvent e) {
        tool.mouseMoved(e, toDocument(e));
    }

    public void keyTyped(KeyEvent e) {
        tool.keyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        tool.keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        tool.keyReleased(e);
    }
}
