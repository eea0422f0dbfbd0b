/*
 * Adds rotation of a single selected box on top of the resize tool. A press within 10 units of the
 * box's rotation point drags that point. Otherwise a press on the box goes to the inherited
 * resize-and-move handling, and a press outside it rotates the box around that point. mouseMoved
 * previews the mode by switching the cursor, mousePressed records it in two flags that
 * mouseDragged reads, and mouseReleased clears them. The rotation point is kept relative to the
 * node's location, so the helpers add or subtract the location when converting to or from document
 * coordinates.
 */
package flush.canvas;

import flush.geom.BoxNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.joshy.util.u;

/**
 * This handler is for transforming an entire object. That includes moving,
 * scaling, and rotating.
 */
public class TransformHandler extends ResizeHandler implements DrawOverHandler {
    private BufferedImage rotateImg;
    private BufferedImage cursorImg;
    private Cursor rotateCursor;

    boolean doingRotate = false;
    boolean doingPointDrag = false;
    private double startAngle;
    private double boxStartAngle;
    public TransformHandler(DrawingCanvas canvas) {
        super(canvas);
        // A missing or unreadable image is only logged, leaving the images and the rotate cursor
        // null.
        try  {
            rotateImg = ImageIO.read(TransformHandler.class.getResource("resources/cr16-action-rotate.png"));
            cursorImg = ImageIO.read(TransformHandler.class.getResource("resources/cr22-action-mouse_pointer.png"));
            rotateCursor = Toolkit.getDefaultToolkit().createCustomCursor( 
                    rotateImg , new Point(0,0), "rotate cursor"); 
        } catch(Exception ex) {
            u.p(ex);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e, Point2D pt) {
        super.mouseMoved(e, pt);
        if(canvas.getSelectedNodes().isEmpty()) return;
        if(canvas.getSelectedNodes().size() > 1) return;
        BoxNode node = canvas.getSelectedNodes().iterator().next();
        // Within 10 units of the rotation point, in document coordinates, shows a hand cursor
        // meaning the point can be dragged.
        if(addPoint(node.getRotationPoint(),node.getLocation()).distance(pt) < 10) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }
        if(node.contains(pt)) {
            canvas.setCursor(Cursor.getDefaultCursor());
        } else {
            canvas.setCursor(rotateCursor);
        }
    }


    

    @Override
    public void mousePressed(MouseEvent e, Point2D pt) {
        // Unlike the superclass, a press with zero or several selected nodes is ignored entirely.
        if(canvas.getSelectedNodes().isEmpty()) return;
        if(canvas.getSelectedNodes().size() > 1) return;
        BoxNode node = canvas.getSelectedNodes().iterator().next();
        if(addPoint(node.getRotationPoint(),node.getLocation()).distance(pt) < 10) {
            doingRotate = false;
            doingPointDrag = true;
        } else if(node.contains(pt)) {
            doingRotate = false;
            doingPointDrag = false;
        } else {
            doingRotate = true;
        }

        if(doingRotate) {
            canvas.requestFocusInWindow();
            // Both the pointer's angle and the node's current angle are stored so that drags can
            // apply the change relative to the press.
            startAngle = calcAngleOfCenterToPoint(getBox(), pt);
            boxStartAngle = getBox().getRotationAngle();
        } else {
            if(!doingPointDrag) {
                super.mousePressed(e, pt);
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e, Point2D pt) {
        if(!doingRotate && !doingPointDrag) {
            super.mouseDragged(e, pt);
            return;
        }

        BoxNode node = getBox();
        
        if(doingPointDrag) {
            // Moving the rotation point converts the pointer back into node-relative coordinates.
            node.setRotationPoint(subtractPoint(pt,node.getLocation()));
            return;
        }
        u.p("rotating");
        double currentAngle = calcAngleOfCenterToPoint(node, pt);
        u.p("angles = " + startAngle + " " + currentAngle);
        u.p("angle = " + (currentAngle-startAngle));
        // The node turns by the same amount the pointer has swept around its rotation point. For
        // example, starting at angle 0, to the right, and dragging to straight below gives π/2,
        // which is added to the angle the node had at the press.
        double finalAngle = boxStartAngle + (currentAngle-startAngle);
        u.p("start box angle = " + boxStartAngle + " now = " + finalAngle);
        node.setRotationAngle(finalAngle);
    }


    @Override
    public void mouseReleased(MouseEvent e, Point2D pt) {
        doingPointDrag = false;
        doingRotate = false;
        super.mouseReleased(e, pt);
    }

    private static double calcAngle(Point2D p1, Point2D p2) {
        double x_off = p2.getX()-p1.getX();
        double y_off = p2.getY()-p1.getY();
        // atan alone covers only the right half-plane. Adding π handles x_off < 0, and adding 2π
        // lifts negatives, so the result lies in 0 to 2π: offset (-1,-1) gives π/4 + π = 5π/4, and
        // (1,-1) gives -π/4 + 2π = 7π/4. With x_off zero, the division gives an infinity and atan
        // returns ±π/2; with both offsets zero, the result is NaN.
        double angle = Math.atan(y_off/x_off);
        if(x_off < 0) {
            angle += Math.PI;
        }
        if(angle < 0) {
            angle += Math.PI*2;
        }
        if(angle > Math.PI*2) {
            angle -= Math.PI*2;
        }
        return angle;
    }

    private BoxNode getBox() {
        return canvas.getSelectedNodes().iterator().next();
    }

    private double calcAngleOfCenterToPoint(BoxNode node, Point2D pt) {
        // angle from the node's rotation point, in document coordinates, to the given point
        double cx = node.getRotationPoint().getX() + node.getX();
        double cy = node.getRotationPoint().getY() + node.getY();

        double angle = calcAngle(new Point2D.Double(cx,cy), pt);
        return angle;
    }
    public void drawOverNode(BoxNode node, Graphics2D g) {
        g.setColor(Color.BLACK);
        double size = 10;
        // A 10-unit circle centred on the rotation point, drawn in the node-relative coordinates
        // that the point is stored in.
        g.drawOval(
                (int) (node.getRotationPoint().getX()-size/2),
                (int) (node.getRotationPoint().getY()-size/2),
                (int) size,
                (int) size);
    }

    private Point2D addPoint(Point2D a, Point2D b) {
        return new Point2D.Double(a.getX()+b.getX(),a.getY()+b.getY());
    }

    private Point2D subtractPoint(Point2D a, Point2D b) {
        return new Point2D.Double(a.getX()-b.getX(),a.getY()-b.getY());
    }
}
