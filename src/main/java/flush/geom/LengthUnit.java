/*
 * A length as an amount plus a unit. Conversions go through points and use one static dpi value,
 * default 72, that every instance shares.
 */
package flush.geom;

/**
 * LengthUnit
 */
public class LengthUnit {

    private Unit unit;
    private float amount;

    public LengthUnit() {
        this.unit = Unit.Points;
        // With no arguments the length is points with amount -1.
        this.amount = -1.0f;
    }
    public LengthUnit(Unit unit, float amount) {
        this.unit = unit;
        this.amount = amount;
    }
    
    public Unit getUnit() {
        return unit;
    }

    public float getAmount() {
        return amount;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    private static int dpi = 72;
    /**
     * Static, so the new value affects conversions on all instances from then on.
     */
    public static void setDPI(int dpiv) {
        dpi = dpiv;
    }

    public static int getDPI() {
        return dpi;
    }
    
    /**
     * Converts the source amount to points, then points to the target. Example at dpi 72: 1 inch
     * is 72 points, and in centimeters that is 72 / 72 * 2.54 = 2.54. Pixels count as points one
     * for one. A unit outside the listed cases leaves the -1 placeholder.
     */
    public float as(Unit target) {
        // When the units match, the amount is returned without any arithmetic.
        if(target == unit) return amount;

        float points = -1;
        switch (unit) {
            case Pixels:
            	points = amount * 1.0f;
                break;
            case Inches:
                points = amount * dpi;
                break;
            case Points:
                points = amount * 1.0f;
                break;
            case Centimeters:
                points = (amount*dpi) / 2.54f;
        }

        float result = -1;
        switch (target) {
            case Pixels:
                result = points / 1.0f;
                break;
            case Inches:
                result = points / dpi;
                break;
            case Points:
                result = points / 1.0f;
                break;
            case Centimeters:
                result = (points / dpi)*2.54f;
        }

        return result;
    }

    public String toString() {
        return "LengthUnit: (" + getAmount() + "," + getUnit().name()+")";
    }
}
