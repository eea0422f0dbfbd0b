/*
 * Describes one page: its width, height and margins as unit lengths, its stack of layers, a short
 * name and a free-form metadata map. A new page is 300 by 200 pixels with 20-pixel margins on
 * every side, one empty layer and a placeholder name. Only setShortName fires a property change;
 * the size, margin and layer setters store their values silently, so listeners are not told when
 * they change.
 */
package flush.doc;

import flush.geom.LengthUnit;
import flush.geom.Unit;
import flush.geom.UnitInsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.beans.AbstractBean;

/**
 * A page object with layers, margins, width and height.
 *
 */
public class Page extends AbstractBean {
    private String shortName;
    private List<Layer> layers = new ArrayList<Layer>();
    private LengthUnit width;
    private UnitInsets margins;
    private LengthUnit height;
    private Map<String,Object> metadata;

    public Page() {
        setWidth(new LengthUnit(Unit.Pixels, 300));
        setHeight(new LengthUnit(Unit.Pixels, 200));
        setMargins(new UnitInsets(Unit.Pixels, 20, 20, 20, 20));
        addLayer(new Layer());
        setShortName("unamed page");
        metadata = new HashMap<String,Object>();
    }

    public LengthUnit getWidth() {
        return width;
    }

    public void setWidth(LengthUnit width) {
        // No event fires here, so anything showing the page must reread the width itself after a
        // change.
        this.width = width;
    }

    public UnitInsets getMargins() {
        return margins;
    }

    public void setMargins(UnitInsets margins) {
        this.margins = margins;
    }

    public LengthUnit getHeight() {
        return height;
    }

    public void setHeight(LengthUnit height) {
        this.height = height;
    }

    public List<Layer> getLayers() {
        // Returns the live list; a layer added through it is kept but fires nothing.
        return layers;
    }

    public void setLayers(List<Layer> layers) {
        // The given layers are copied into the page's own list, replacing all old layers.
        this.layers.clear();
        this.layers.addAll(layers);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Layer getLayer(int layer) {
        // Throws IndexOutOfBoundsException for an index outside the list; a new page has only
        // index 0.
        return layers.get(layer);
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        String old = getShortName();
        this.shortName = shortName;
        firePropertyChange("shortName",old, getShortName());
    }

    public Map<String,Object> getMetadata() {
        // Returns the page's own mutable map, so callers store entries by putting them straight
        // into it.
        return this.metadata;
    }

}
