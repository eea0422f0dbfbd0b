/*
 * Four length units, each with the short suffix getAbbreviation returns, such as "px".
 */
package flush.geom;

public enum Unit {
    Pixels("px"),
    Inches("in"),
    Points("pt"),
    Centimeters("cm");
    
    private String abb;
    Unit(String abb) {
        this.abb = abb;
    }
    
    public String getAbbreviation() {
        return abb;
    }
}
