/*
 * Holds an editable cubic Bézier path as an ordered list of anchor points, each carrying an
 * incoming handle cp1 and an outgoing handle cp2. The list mutators and closePath each rebuild a
 * cached GeneralPath and then fire a "points" change. The rebuild joins each pair of neighbours
 * with a curve from the earlier point's cp2 to the later point's cp1. Hit tests, bounds and size
 * all read that cached shape in the node's local coordinates, and fewer than two points yield a
 * 5×5 square. Editing helpers flatten curves to find the nearest segment or path fraction, and
 * split one segment into three points by de Casteljau subdivision.
 */
package flush.geom;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.joshy.util.u;

public class PathNode extends BoxNode {
    /**
     * Anchors in drawing order; index 0 is where the path starts and, when closed, where the
     * closing curve ends.
     */
    List<BezierPoint> controlPoints = new ArrayList<BezierPoint>();
    /**
     * Set by closePath; nothing in this class sets it back to false.
     */
    private boolean closed = false;
    /**
     * Null until first built; getPath and distanceToPath read it directly, so before any build
     * they give null and Double.MAX_VALUE.
     */
    private Shape cachedShape;
    public PathNode() {
        super();
        // Anchor coordinates go into the shape as they are, so the node starts at the origin and
        // contains() subtracts the node's location.
        setLocation(new Point(0,0));
    }
    
    
    /**
     * Rebuilds before firing so listeners that read the shape get the new one; the false/true pair
     * differs, so java.beans does not drop the event as unchanged. Edits made through getPoints or
     * on a BezierPoint do not rebuild until this runs.
     */
    public void fireChanged() {
        rebuildShape();
        firePropertyChange("points", false, true);
    }

    
    
    public void addPoint(BezierPoint pt) {
        controlPoints.add(pt);
        fireChanged();
    }

    public void addPoint(int n, BezierPoint pt) {
        // Inserts before index n and shifts later points; n equal to size() appends, and n outside
        // 0..size() throws IndexOutOfBoundsException.
        controlPoints.add(n,pt);
        fireChanged();
    }

    
    public void removePoint(BezierPoint pt) {
        // Removes by equals, and Point2D.equals compares coordinates, so the first point at the
        // same x,y goes even if it is another object; a point not in the list still triggers a
        // rebuild.
        controlPoints.remove(pt);
        fireChanged();
    }
    /**
     * Also matches by coordinates, not identity, unlike isFirstPoint and isLastPoint.
     */
    public int indexOfPoint(BezierPoint pt) {
        return controlPoints.indexOf(pt);
    }
    /**
     * Keeps the given handle objects rather than copying them, so later changes to cp1 or cp2 move
     * this point's handles.
     */
    private void addPoint(Point2D pt, Point2D cp1, Point2D cp2) {
        BezierPoint b = new BezierPoint(pt);
        b.cp1 = cp1;
        b.cp2 = cp2;
        controlPoints.add(b);
        fireChanged();
    }
    
    
    /**
     * The live list: adding or removing through it skips both the rebuild and the change event.
     */
    public List<BezierPoint> getPoints() {
        return controlPoints;
    }

    /**
     * The copy gets a list of its own points, each with its own handles.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PathNode path = (PathNode) super.clone();
        path.controlPoints = new ArrayList<BezierPoint>();
        for(BezierPoint pt : controlPoints) {
            BezierPoint copy = (BezierPoint) pt.clone();
            // Point2D.clone copies fields only, so without these two lines the copy and the
            // original would share handle objects.
            copy.cp1 = (Point2D) pt.cp1.clone();
            copy.cp2 = (Point2D) pt.cp2.clone();
            path.controlPoints.add(copy);
        }
        return path;
    }
    
    // translates pt into the node's local coordinates before testing the shape
    public boolean contains(Point2D pt) {
        Point2D.Double pt2 = new Point2D.Double();
        pt2.x = pt.getX()-this.getX();
        pt2.y = pt.getY()-this.getY();
        return getCachedShape().contains(pt2);
    }
    
    /**
     * Ignores g and returns the cached object itself, not a copy.
     */
    public Shape getRelativeShape(Graphics2D g) {
        return getCachedShape();
    }
    private Shape getCachedShape() {
        if(cachedShape == null) {
            // Built lazily; after that it is replaced only by fireChanged, so edits made straight
            // on the points leave it stale.
            rebuildShape();
        }
        return cachedShape;
    }
    
    public double getWidth() {
        // Right edge of the shape measured from the local origin, not the shape's own width:
        // bounds at x=10 with width 30 give 40. getHeight does the same with y.
        return getBounds().getWidth()+getBounds().getX();
    }
    
    public double getHeight() {
        return getBounds().getHeight()+getBounds().getY();
    }
    
    public Rectangle2D getBounds() {
        return getCachedShape().getBounds2D();
    }
    
    private void rebuildShape() {
        GeneralPath path = new GeneralPath();
        
        // Fewer than two points form no segment, so a 5×5 square gives hit tests and bounds
        // something to use; getPath then returns null.
        if(controlPoints.size() < 2) {
            cachedShape = new Rectangle(0,0,5,5);
            return ;
        }
        BezierPoint first, last;
        first = last = controlPoints.get(0);
        path.moveTo((float)first.getX(), (float)first.getY());
        for(int i=1; i<controlPoints.size(); i++) {
            BezierPoint pt = controlPoints.get(i);
            // Control points are the previous anchor's cp2 and this anchor's cp1; when both sit on
            // their anchors, as the one-argument constructor and setType(Corner) leave them, the
            // curve is a straight line.
            path.curveTo(
                (float)last.cp2.getX(), (float)last.cp2.getY(),
                (float)pt.cp1.getX(), (float)pt.cp1.getY(),
                (float)pt.getX(), (float)pt.getY()
            );
            last = pt;
        }
        if(closed) {
            // The closing curve runs from the last anchor's cp2 through the first anchor's cp1
            // back to the first anchor, so closing adds one more curved segment.
            path.curveTo((float)last.cp2.getX(), (float)last.cp2.getY(), 
                    (float)(first.cp1.getX()), (float)(first.cp1.getY()),
                    (float)(first.getX()), (float)(first.getY())
                    );
            path.closePath();
        }
        this.cachedShape = path;
    }

    
    
    
    /**
     * Null when there are fewer than two points or no build has happened yet; otherwise the cached
     * path itself.
     */
    public GeneralPath getPath() {
        if(cachedShape instanceof GeneralPath) {
            return (GeneralPath)cachedShape;
        } else {
            return null;
        }
    }

    
    /**
     * An anchor whose own x,y is the on-curve point; cp1 shapes the curve arriving from the
     * previous anchor and cp2 the curve leaving toward the next.
     */
    public static class BezierPoint extends Point2D.Double {
        public BezierPoint(Point2D pt) {
            super(pt.getX(), pt.getY());
            // Both handles start on the anchor, so segments touching this point stay straight
            // until its handles move.
            this.cp1 = new Point2D.Double();
            cp1.setLocation(pt);
            this.cp2 = new Point2D.Double();
            cp2.setLocation(pt);
        }
        public BezierPoint(Point2D pt, Point2D cp1, Point2D cp2) {
            super(pt.getX(), pt.getY());
            // Stores the given handle objects, not copies.
            this.cp1 = cp1;
            this.cp2 = cp2;
        }
        public enum Type { Corner, Curved };
        /**
         * Starts as Corner even when the three-argument constructor is given handles off the
         * anchor.
         */
        public Type type = Type.Corner;
        
        public Type getType() {
            return type;
        }
        public void setType(Type type) {
            this.type = type;
            // Switching to Corner snaps both handles onto the anchor; switching to Curved leaves
            // them where they are.
            if(type == Type.Corner) {
                cp1.setLocation(this);
                cp2.setLocation(this);
            }
        }
        /**
         * Moves the anchor and both handles by the same amount, so the curve's shape around this
         * point is kept; the owning PathNode's shape stays stale until its fireChanged runs.
         */
        public void translate(double x, double y) {
            this.setLocation(this.getX()+x,this.getY()+y);
            cp1.setLocation(cp1.getX()+x, cp1.getY()+y);
            cp2.setLocation(cp2.getX()+x, cp2.getY()+y);
        }
        
        
        /**
         * Both constructors replace these initial values before use.
         */
        public Point2D cp1 = new Point2D.Double(0,0);
        public Point2D cp2 = new Point2D.Double(0,0);
        public String toString() {
            return "BezierPoint: " + this.getX() + "," + getY() + "; cp1=" + cp1 + " cp2 = " + cp2;
        }
        /**
         * Same control layout rebuildShape uses for the segment from a to b.
         */
        public static CubicCurve2D createCurve(BezierPoint a, BezierPoint b) {
            CubicCurve2D.Double curve = new CubicCurve2D.Double(
                a.getX(), a.getY(), 
                a.cp2.getX(), a.cp2.getY(),
                b.cp1.getX(), b.cp1.getY(),
                b.getX(), b.getY()
                );            
            return curve;
        }
    }
    /**
     * Compares by identity, so a different point at the same coordinates is not first; isLastPoint
     * does the same.
     */
    public boolean isFirstPoint(BezierPoint pt) {
        if(controlPoints.isEmpty()) return false;
        if(controlPoints.get(0) == pt) return true;
        return false;
    }
    public boolean isLastPoint(BezierPoint pt) {
        if(controlPoints.isEmpty()) return false;
        if(controlPoints.get(controlPoints.size()-1) == pt) return true;
        return false;
    }
    public BezierPoint getFirstPoint() {
        if(controlPoints.isEmpty()) return null;        
        return controlPoints.get(0);
    }
    public void closePath() {
        closed = true;
        fireChanged();
    }

    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Returns the pair {a, b} whose curve passes nearest pt, testing every neighbouring pair plus
     * the wrap-around pair last→first whether or not the path is closed. Each curve is flattened
     * to within 5 units and only pieces longer than 4 count, so with no points, or only tiny
     * pieces, both entries are null.
     */
    public BezierPoint[] getClosestSegment(Point2D pt) {
        BezierPoint founda = null;
        BezierPoint foundb = null;
        double minDist = Double.MAX_VALUE;
        // Overwritten by the SEG_MOVETO that starts every flattened curve before any line piece
        // reads them.
        double x=Double.MIN_VALUE, y=Double.MIN_VALUE;
        for(int i=0; i<controlPoints.size(); i++) {
            BezierPoint a = controlPoints.get(i);
            BezierPoint b = null;
            // Past the end pairs the last point with the first; with a single point it pairs that
            // point with itself.
            if(i+1>=controlPoints.size()) {
                b = controlPoints.get(0);
            } else {
                b = controlPoints.get(i+1);
            }
            CubicCurve2D.Double curve = new CubicCurve2D.Double(
                    a.getX(), a.getY(),
                    a.cp2.getX(), a.cp2.getY(),
                    b.cp1.getX(), b.cp1.getY(),
                    b.getX(), b.getY());
            
            PathIterator it = curve.getPathIterator(new AffineTransform(),5);
            while(it.isDone() == false) {
                double[] coords = new double[6];
                int type = it.currentSegment(coords);                
                switch(type) {
                    case PathIterator.SEG_LINETO: {
                        Line2D line = new Line2D.Double(x, y, coords[0],coords[1]);
                        double length = line.getP1().distance(line.getP2());
                        if(length > 4) {
                            if(line.ptSegDist(pt) < minDist) {
                                minDist = line.ptSegDist(pt);
                                founda = a;
                                foundb = b;
                            }
                        }
                    }
                    // falls through: the segment end becomes the next start point
                    case PathIterator.SEG_MOVETO:
                        x = coords[0];
                        y = coords[1];
                        break;
                }
                it.next();
            }
            
        }
        return new BezierPoint[] { founda,foundb };
    }
    /**
     * Flattens shape to within 5 units and walks its line pieces, returning {distance from pt to
     * the nearest piece, length along the outline to pt's projection on that piece divided by
     * total length}. A MOVETO starts a subpath without adding length; an empty or zero-length
     * shape makes the fraction 0/0, which is NaN.
     */
    private static double[] searchForClosePoint(Point2D pt, Shape shape) {
        double closestDistance = Double.MAX_VALUE;
        double closestMidpoint = 0;
        double totalLength = 0;
        PathIterator it = shape.getPathIterator(new AffineTransform(),5);
        double [] coords = new double[6];
        double x = 0, y = 0;
        while(it.isDone() == false) {                
            int type = it.currentSegment(coords);
            switch(type) {
                case PathIterator.SEG_MOVETO: 
                    x = coords[0]; y= coords[1];
                    break;
                case PathIterator.SEG_LINETO: 
                    
                    Line2D line = new Line2D.Double(x, y, coords[0],coords[1]);
                    double length = line.getP1().distance(line.getP2());
                    if(line.ptSegDist(pt) <  closestDistance) {
                        closestDistance = line.ptSegDist(pt);
                        // distance along the whole path to the point nearest pt
                        double partialLength = findLengthOfClosestPointOnLineToPoint(line.getP1(), line.getP2(), pt);        
                        // partialLength falls outside 0..length when pt projects past an end of
                        // the piece, so the fraction can leave 0..1.
                        closestMidpoint = totalLength + partialLength;
                    }
                    // Added after the test so closestMidpoint counts only the pieces before this
                    // one.
                    totalLength += length;
                    x = coords[0];
                    y = coords[1];
                    break;
            }
            it.next();
        }
        return new double[] { closestDistance, closestMidpoint/totalLength };
    }



    public double distanceToPath(Point2D pt) {
        // Reads the cache without building it, so an unbuilt shape or the placeholder square
        // reports Double.MAX_VALUE.
        if(cachedShape instanceof GeneralPath) {
            return searchForClosePoint(pt, cachedShape)[0];
        } else {
            return Double.MAX_VALUE;
        }
    }

    /**
     * Works on whatever shape is passed, not this node's path, and returns the length fraction
     * from searchForClosePoint.
     */
    public double getClosestCurveFraction(Shape shape, Point2D pt) {
        return searchForClosePoint(pt, shape)[1];             
    }

    
    /**
     * Runs the projection helpers on A(0,0), B(20,10), P(5,5): the projected length is 150/√500 ≈
     * 6.708 and the point is (6, 3).
     */
    public static void main(String ... args) {
        Point2D.Double A = new Point2D.Double(0,0);
        Point2D.Double B = new Point2D.Double(20,10);
        Point2D.Double P = new Point2D.Double(5,5);
        Point2D R = findClosestPointOnLineToPoint(A,B,P);
        u.p("R = " +R);
        u.p("len = " + findLengthOfClosestPointOnLineToPoint(A,B,P));
    }
    
    /**
     * Projects P onto line AB: a is the signed distance from A along AB (cos of the angle between
     * AB and AP times |AP|), returned as an x,y offset from A at AB's angle.
     */
    public static Point2D findClosestPointOnLineToPoint(Point2D A, Point2D B, Point2D P) {
        double angle1 = angleBetweenLines(A,B,A,P);
        double h1 = A.distance(P);
        double a = Math.cos(angle1)*h1;
        //now find the x,y of the point 'a' distance from A at angle2 to B
        double angle2 = angleOfLine(A,B);
        double Rx = Math.cos(angle2)*a;
        double Ry = Math.sin(angle2)*a;
        return new Point2D.Double(Rx,Ry);
    }
    
    /**
     * Same signed length without the point; negative when P projects behind A, larger than |AB|
     * when beyond B, and NaN when A equals P or B.
     */
    public static double findLengthOfClosestPointOnLineToPoint(Point2D A, Point2D B, Point2D P) {
        double angle1 = angleBetweenLines(A,B,A,P);
        double h1 = A.distance(P);
        double a = Math.cos(angle1)*h1;
        return a;
    }
    
    //returns angle between 2 lines in radians
    private static double angleBetweenLines(Point2D A1, Point2D A2, Point2D B1, Point2D B2) {
        // The difference may fall outside -π..π; both callers take only its cosine, which is
        // unaffected.
        return angleOfLine(A1,A2) - angleOfLine(B1,B2);
    }
    
    /**
     * acos gives 0..π, negated for a line running up (negative y), so the result spans -π..π. A1
     * equal to A2 gives 0/0, which is NaN.
     */
    private static double angleOfLine(Point2D A1, Point2D A2) {
        double adj = A2.getX()-A1.getX();
        double hyp = A1.distance(A2);
        double theta = Math.acos(adj/hyp) * (A2.getY() < A1.getY() ? -1 : 1);
        return theta;
    }

    /**
     * Splits the cubic at coords[pos..pos+7] (start, ctrl1, ctrl2, end) at parameter t into two
     * cubics sharing the split point: pos..pos+7 becomes the first half and pos+6..pos+13 the
     * second, so coords needs at least pos+14 slots.
     */
    public static void split(double coords[], int pos, double t) {
        double x1 = coords[pos+6];
        // The end is copied to its final slot first because pos+6 is later overwritten with the
        // split point.
        coords[pos+12] = x1;
        double y1 = coords[pos+7];
        coords[pos+13] = y1;
        double cx1 = coords[pos+4];
        double cy1 = coords[pos+5];
        x1 = cx1 + (x1 - cx1) * t;
        y1 = cy1 + (y1 - cy1) * t;

        double x0 = coords[pos+0];
        double y0 = coords[pos+1];
        double cx0 = coords[pos+2];
        double cy0 = coords[pos+3];
        x0 += (cx0 - x0) * t;
        y0 += (cy0 - y0) * t;
        cx0 += (cx1 - cx0) * t;
        cy0 += (cy1 - cy0) * t;
        cx1 = cx0 + (x1 - cx0) * t;
        cy1 = cy0 + (y1 - cy0) * t;
        cx0 = x0 + (cx0 - x0) * t;
        cy0 = y0 + (cy0 - y0) * t;

        coords[pos+2] = x0;
        coords[pos+3] = y0;
        coords[pos+4] = cx0;
        coords[pos+5] = cy0;
        coords[pos+6] = cx0 + (cx1 - cx0) * t;
        coords[pos+7] = cy0 + (cy1 - cy0) * t;
        coords[pos+8] = cx1;
        coords[pos+9] = cy1;
        coords[pos+10] = x1;
        coords[pos+11] = y1;
        
    }
    /**
     * Turns the segment bezs[0]→bezs[1] into three anchors: the old start keeping its cp1 object,
     * a new point at fract, and the old end keeping its cp2 object, with the inner handles taken
     * from the split halves. Example: 0.5 on (0,0)→(8,0) with handles on the anchors gives a
     * middle point (4,0) with cp1 (2,0) and cp2 (6,0). New points start as Corner type.
     */
    public static BezierPoint[] splitCurve(BezierPoint[] bezs, double fract) {
        u.p("splitting at fraction: "+fract);
        BezierPoint[] newbez = new BezierPoint[3];
        
        CubicCurve2D oldCurve = BezierPoint.createCurve(bezs[0], bezs[1]);
    
        double[] coords = new double[16];
        coords[0] = oldCurve.getX1();
        coords[1] = oldCurve.getY1();
        coords[2] = oldCurve.getCtrlX1();
        coords[3] = oldCurve.getCtrlY1();
        coords[4] = oldCurve.getCtrlX2();
        coords[5] = oldCurve.getCtrlY2();
        coords[6] = oldCurve.getX2();
        coords[7] = oldCurve.getY2();
        coords[8] = 0;        
        coords[9] = 0;
        coords[10] = 0;
        coords[11] = 0;
        coords[12] = 0;
        coords[13] = 0;
        
        split(coords, 0, fract);
        
        
        newbez[0] = new BezierPoint(new Point2D.Double(coords[0],coords[1]),bezs[0].cp1,new Point2D.Double(coords[2],coords[3]));
        newbez[1] = new BezierPoint(new Point2D.Double(coords[6],coords[7]),new Point2D.Double(coords[4],coords[5]), new Point2D.Double(coords[8],coords[9]));
        newbez[2] = new BezierPoint(new Point2D.Double(coords[12],coords[13]),new Point2D.Double(coords[10],coords[11]), bezs[1].cp2);
        
        return newbez;
    }


}
