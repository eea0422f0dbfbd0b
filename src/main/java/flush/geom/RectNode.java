/*
 * Gives a box node a rectangular shape at its local origin, sized to the current width and height
 * on each call.
 */
package flush.geom;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class RectNode extends BoxNode {
    public RectNode() {}

    public Shape getRelativeShape(Graphics2D g) {
        return new Rectangle2D.Double(0,0, getWidth(), getHeight());
    }
}
