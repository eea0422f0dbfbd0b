/*
 * Holds drop-shadow parameters as bean properties: width, visibility, angle, colour, alpha and
 * offset.
 */
package flush.geom;

import java.awt.Color;

import org.jdesktop.beans.AbstractBean;

/**
 * Shadow settings as a bean. Each setter fires a property change carrying the old and new values.
 */
public class Shadow extends AbstractBean implements Cloneable {
    
    /**
     * Defaults: width 3, hidden, angle π/4, black, fully opaque, offset 5.
     */
    float width = 3.0f;
    boolean visible = false;
    double angle = Math.PI/4.0;
    Color color = Color.BLACK;
    float alpha = 1.0f;
    float offset = 5.0f;
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) {
        // The old value is read before assignment so the event carries both; under java.beans
        // rules a value set to what it already was fires no event.
        float old = getAlpha();
        this.alpha = alpha;
        firePropertyChange("alpha", old, getAlpha());
    }
    public float getOffset() { return offset; }
    public void setOffset(float offset) {
        float old = getOffset();
        this.offset = offset;
        firePropertyChange("offset", old, getOffset());
    }
    public double getAngle() { return angle; }
    public void setAngle(double angle) {
        double old = getAngle();
        this.angle = angle;
        firePropertyChange("angle", old, getAngle());
    }
    public Color getColor() { return color; }
    /**
     * Null is stored as given; old and new are compared with equals when the event is fired.
     */
    public void setColor(Color color) {
        Color old = getColor();
        this.color = color;
        firePropertyChange("color", old, getColor());
    }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) {
        boolean old = isVisible();
        this.visible = visible;
        firePropertyChange("visible", old, isVisible());
    }
    
    public float getWidth() { return width; }
    public void setWidth(float width) {
        float old = getWidth();
        this.width = width;
        firePropertyChange("width", old, getWidth());
    }
}
