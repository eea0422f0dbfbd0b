/*
 * Holds four insets, top, left, bottom and right, in one shared unit, each wrapped in its own
 * LengthUnit when constructed; the class offers getters only.
 */
package flush.geom;

public class UnitInsets {
    private LengthUnit top;
    private LengthUnit left;
    private LengthUnit bottom;
    private LengthUnit right;
    /**
     * Arguments follow top, left, bottom, right order, the same as java.awt.Insets.
     */
    public UnitInsets(Unit unit, float top, float left, float bottom, float right) {
        this.top = new LengthUnit(unit, top);
        this.left = new LengthUnit(unit, left);
        this.bottom = new LengthUnit(unit, bottom);
        this.right = new LengthUnit(unit, right);
    }

    public LengthUnit getTop() {
        return top;
    }

    public LengthUnit getLeft() {
        return left;
    }

    public LengthUnit getBottom() {
        return bottom;
    }

    public LengthUnit getRight() {
        return right;
    }
    
}
