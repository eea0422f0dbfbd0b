/*
 * Abstract base for rectangular document nodes, holding a bounds rectangle along with paints,
 * stroke, rotation, metadata and a shadow, and firing a property-change event from each setter.
 * setX, setY, setWidth and setHeight do nothing while bounds are locked, and setLocation, setSize,
 * setBounds and translate all go through them, so they respect the lock as well. Subclasses supply
 * getRelativeShape. A change inside the shadow is re-fired as a "shadow" change of this node by an
 * inner listener. clone gives the copy a new listener so the copy never forwards events for the
 * original.
 */
package flush.geom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.beans.AbstractBean;
import org.joshy.util.u;

/**
 * Represents rectangles in FLUSH documents
 */
public abstract class BoxNode extends AbstractBean implements Cloneable {
    private Rectangle2D bounds;

    /**
     * create a node with user units of points.
     * default size is 100 x 100, location is 50 x 50
     */
    public BoxNode() {
        // Defaults: a 100 x 100 box at (50,50), a rotation point at (50,50) and a fresh shadow,
        // which is attached through setShadow so its changes get forwarded.
        bounds = new Rectangle2D.Double(50,50,100,100);
        rotationPoint = new Point(50,50);
        setShadow(new Shadow());
    }

    /**
     * set the X position, NOT the center
     * @param x in user units
     */
    public void setX(double x) {
		// While locked this returns before anything changes, so no event is fired.
		if(isBoundsLocked()) return;			
        // getX may be overridden (GroupNode reads it from its children's union), so the old value
        // is whatever the subclass reports.
        double old = getX();
        bounds = new Rectangle2D.Double(x,bounds.getY(),bounds.getWidth(),bounds.getHeight());
        firePropertyChange("x",old,getX());        
    }
    /**
     * @return  the x position in user units
     */
    public double getX() {
        return bounds.getX();
    }

    /**
     * set the Y position, NOT the center
     * @param y in user units
     */    
    public void setY(double y) {
		if(isBoundsLocked()) return;			
        double old = getY();		
        bounds = new Rectangle2D.Double(bounds.getX(),y,bounds.getWidth(),bounds.getHeight());
        firePropertyChange("y",old,getY());        
    }

    public double getY() {
        return bounds.getY();
    }

    /**
     * Moves in two steps with one event each, x first. When the bounds are locked neither step has
     * any effect.
     */
    public void setLocation(Point2D p) {
        setX(p.getX());
        setY(p.getY());
    }

    public Point2D getLocation() {
        return new Point2D.Double(getX(),getY());
    }
    
    public double getWidth() {
        return bounds.getWidth();
    }

    public double getHeight() {
        return bounds.getHeight();
    }

    public void setWidth(double width) {
		if(isBoundsLocked()) return;			
        double old = getWidth();
        bounds = new Rectangle2D.Double(bounds.getX(),bounds.getY(),width,bounds.getHeight());
        firePropertyChange("width",old,getWidth());        		
    }

    public void setHeight(double height) {
		if(isBoundsLocked()) return;			
		double old = getHeight();
        bounds = new Rectangle2D.Double(bounds.getX(),bounds.getY(),bounds.getWidth(),height);
        firePropertyChange("height",old,getHeight());
    }

    public Dimension2D getSize() {
        // Dimension holds ints and its setSize(double,double) rounds up, so a 100.2 x 50 box is
        // reported as 101 x 50.
        Dimension d = new Dimension();
        d.setSize(getWidth(),getHeight());
        return d;
    }
    public void setSize(Dimension2D d) {
        setWidth(d.getWidth());
        setHeight(d.getHeight());
    }

    private Paint backgroundPaint = Color.LIGHT_GRAY;
    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }
    public void setBackgroundPaint(Paint color) {
        Paint old = backgroundPaint;
        backgroundPaint = color;
        firePropertyChange("backgroundPaint",old,getBackgroundPaint());
    }

    private Paint foregroundPaint = Color.BLACK;
    public Paint getForegroundPaint() {
        return foregroundPaint;
    }
    public void setForegroundPaint(Paint color) {
        Paint old = foregroundPaint;
        foregroundPaint = color;
        firePropertyChange("foregroundPaint", old, getForegroundPaint());
    }

    public boolean contains(Point2D pt) {
        // Tests the plain bounds rectangle, ignoring rotation.
        return bounds.contains(pt);
    }
    /**
     * Relative move: a node at (50,50) given translate(10,-5) ends at (60,45), with separate x and
     * y events.
     */
    public void translate(double x, double y) {
        setX(getX()+x);
        setY(getY()+y);
    }

    public abstract Shape getRelativeShape(Graphics2D g);
    

    public Rectangle2D getBounds() {
        // Returns a copy, so changing the returned rectangle leaves the node as it was.
        return (Rectangle2D) bounds.clone();
    }

    /**
     * sets the bounds rectangle for the containing box
     * this is relative to the box's parent or the document
     * depending on whether this box is part of a tree or not
     * @param r
     */
    public void setBounds(Rectangle2D r) {
        // Applies x, y, width and height in that order, and each fires its own event.
        setX(r.getX());
        setY(r.getY());
        setWidth(r.getWidth());
        setHeight(r.getHeight());
    }

    private BasicStroke stroke = new BasicStroke(1.0f);
    public BasicStroke getStroke() {
        return stroke;
    }

    public void setStroke(BasicStroke stroke) {
        BasicStroke old = getStroke();
        this.stroke = stroke;
        firePropertyChange("stroke",old,getStroke());
    }


	/**
	 * When true, the four bounds setters are no-ops. Paint, stroke and rotation setters ignore
	 * this flag.
	 */
	private boolean boundsLocked = false;
	public boolean isBoundsLocked() {
		return boundsLocked;
	}
	public void setBoundsLocked(boolean boundsLocked) {
		boolean old = isBoundsLocked();
		this.boundsLocked = boundsLocked;
        firePropertyChange("boundsLocked",old,isBoundsLocked());
	}
	
	private double rotationAngle=0.0;
	public double getRotationAngle() {
		return rotationAngle;
	}
	public void setRotationAngle(double rotationAngle) {
		double old = getRotationAngle();
		this.rotationAngle = rotationAngle;
        firePropertyChange("rotationAngle",old,getRotationAngle());
	}

	/**
	 * Stored and returned as the very object given, without a copy.
	 */
	private Point2D rotationPoint;
	public Point2D getRotationPoint() {
		return rotationPoint;
	}
	public void setRotationPoint(Point2D rotationPoint) {
		Point2D old = getRotationPoint();
		this.rotationPoint = rotationPoint;
        firePropertyChange("rotationPoint",old,rotationPoint);
	}

    /**
     * getMetadata returns this live map. setMetadata replaces it, and later putMetaString calls
     * write into the replacement.
     */
    private Map<String,String> metadata = new HashMap();

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
    public void putMetaString(String key, String value) {
        metadata.put(key,value);
    }

    public String getMetaString(String key) {
        return metadata.get(key);
    }

    /**
     * Package-visible. Assign it only through setShadow so the forwarding listener follows the
     * current shadow.
     */
    Shadow shadow;
    public Shadow getShadow() {
        return shadow;
    }

    // forwards any change of the shadow as a "shadow" change of this node
    private PropertyChangeListener shadowListener = new ShadowListener();
    private class ShadowListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            u.p("got a change: " + event.getNewValue());
            // The old value is null, so the event fires even though the shadow object is the same
            // instance.
            firePropertyChange("shadow",null,shadow);
        }
    }
    public void setShadow(Shadow shadow) {
        // Detaches from the previous shadow so it no longer forwards into this node.
        if (this.shadow != null) {
            this.shadow.removePropertyChangeListener(shadowListener);
        }
        this.shadow = shadow;
        if (this.shadow != null) {
            shadow.addPropertyChangeListener(shadowListener);
        }
    }

    /**
     * The copy gets its own shadow with the same settings, its own metadata map and its own
     * shadow listener; the rest is shared as Object.clone leaves it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the field references, so the copy would otherwise share the shadow,
        // the map and a listener bound to the original.
        BoxNode node = (BoxNode) super.clone();
        // node.new binds the listener to the copy. The inherited listener would fire "shadow"
        // events on the original node.
        node.shadowListener = node.new ShadowListener();
        node.setShadow((Shadow) shadow.clone());
        node.metadata = new HashMap<String,String>(metadata);
        return node;
    }

}
