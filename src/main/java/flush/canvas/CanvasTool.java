package flush.canvas;

import flush.geom.BoxNode;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Base of the canvas tools. The adapter calls each mouse method with the point in document
 * coordinates; a tool overrides the events it handles.
 */
public abstract class CanvasTool {
    public void mouseClicked(MouseEvent e, Point2D pt) {
    }

    public void mousePressed(MouseEvent e, Point2D pt) {
    }

    public void mouseReleased(MouseEvent e, Point2D pt) {
    }

    public void mouseEntered(MouseEvent e, Point2D pt) {
    }

    public void mouseExited(MouseEvent e, Point2D pt) {
    }

    public void mouseDragged(MouseEvent e, Point2D pt) {
    }

    public void mouseMoved(MouseEvent e, Point2D pt) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /** Called with the graphics translated to the node's location. */
    public void paintOverNode(Graphics2D g, BoxNode node) {
    }
}
