/*
 * An oval node drawing the ellipse inscribed in its box, either at the box's position or anchored
 * at 0,0 with the same size.
 */
package flush.geom;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * OvalNode
 */
public class OvalNode extends BoxNode {
    public OvalNode() {
    }

    public Shape getShape(Graphics2D g) {
        return new Ellipse2D.Double(getX(),getY(), getWidth(),getHeight());    
    }

    public Shape getRelativeShape(Graphics2D g) {
        return new Ellipse2D.Double(0,0, getWidth(),getHeight());
    }
}
