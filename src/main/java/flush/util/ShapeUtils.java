package flush.util;

import java.awt.geom.Rectangle2D;

/**
 * Utilities for 2D shapes
 *
 */

public class ShapeUtils {
    private ShapeUtils() {}
    
    /**
     *  Normalize the given Rectangle.  Negative with will be flipped.  
     *  Negative height will be flipped.
     *
     *  @param r the rectangle to normalize
     *
     */
    public static Rectangle2D normalize(Rectangle2D r) {
        // Width is fixed before height, so the second step keeps the already moved x. Example:
        // x=10, w=-4 becomes x=6, w=4.
        if (r.getWidth() < 0.0) {
            r = new Rectangle2D.Double(
                r.getX() - Math.abs(r.getWidth()), r.getY(), Math.abs(r.getWidth()),
                r.getHeight()
            );
        }
        if (r.getHeight() < 0.0) {
            r = new Rectangle2D.Double(
                r.getX(), r.getY() - Math.abs(r.getHeight()), r.getWidth(),
                Math.abs(r.getHeight())
            );
        }
        // The argument is returned as is when both sides are non-negative; a new rectangle is made
        // only when a flip happens.
        return r;
    }    
}
