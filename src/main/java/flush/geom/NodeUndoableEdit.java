/*
 * An undo entry for property edits on a set of nodes. It snapshots each supported property before
 * and after the edit and keeps only the values that differ. Call setBeforeState first and
 * setAfterState second, because the diff is taken at the second call. undo and redo write the kept
 * old or new values back through PropertyUtils, after AbstractUndoableEdit's own state checks
 * pass.
 */
package flush.geom;

import flush.PropertyUtils;
import flush.doc.Layer;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.joshy.util.u;

/**
 * NodeUndoableEdit
 */
public class NodeUndoableEdit extends AbstractUndoableEdit {

    private Map<BoxNode,Map<String,Object>> beforeMap;
    private Map<BoxNode,Map<String,Object>> afterMap;
    /**
     * Node to property to value to restore on undo, or (redoSet) on redo. Repeated setAfterState
     * calls add to these maps without clearing them.
     */
    private Map<BoxNode, Map<String, Object>> undoSet = new HashMap();
    private Map<BoxNode, Map<String,Object>> redoSet = new HashMap();

    /**
     * Records, for each node, the value of every name in Layer.supportedProperties that the node
     * has according to PropertyUtils.
     */
    private Map<BoxNode,Map<String,Object>> getState(Set<BoxNode> nodes) {
        Map<BoxNode,Map<String,Object>> map = new HashMap();
        for(BoxNode n : nodes) {
            Map<String,Object> valueMap = new HashMap();
            for(String prop : Layer.supportedProperties) {
                if(PropertyUtils.hasProperty(n,prop)) valueMap.put(prop, PropertyUtils.getPropertyValue(n,prop));
            }
            map.put(n,valueMap);
        }
        return map;
    }


    public void setBeforeState(Set<BoxNode> nodes) {
        beforeMap = getState(nodes);
    }

    public void setAfterState(Set<BoxNode> nodes) {
        afterMap = getState(nodes);
        recordChanges();
    }

    /**
     * Without a before snapshot nothing is recorded. Each node in the before snapshot must also
     * appear in afterMap.
     */
    private void recordChanges() {
        if(beforeMap == null) return;
        for(BoxNode n : beforeMap.keySet()) {
            for(String prop : beforeMap.get(n).keySet()) {
                Object oldValue = beforeMap.get(n).get(prop);
                Object newValue = afterMap.get(n).get(prop);
                // Skips a property when both values are the same reference (both null included) or
                // equal. Example: x going from 50 to 60 stores x=50 for undo and x=60 for redo.
                if(oldValue == newValue) continue;
                if(oldValue != null) {
                    if(oldValue.equals(newValue)) {
                        continue;
                    }
                }
                if(!undoSet.containsKey(n)) undoSet.put(n,new HashMap());
                undoSet.get(n).put(prop,oldValue);

                if(!redoSet.containsKey(n)) redoSet.put(n,new HashMap());
                redoSet.get(n).put(prop,newValue);
            }
        }
    }

    /**
     * Sets up a rectangle, edits x and background paint between the two snapshots, then checks
     * that undo restores x=50 and redo brings back x=60.
     */
    public static void main(String... args) {
        Set<BoxNode> nodes = new HashSet();

        new TextNode("some text");
        RectNode r = new RectNode();
        r.setX(50);
        nodes.add(r);

        NodeUndoableEdit edit = new NodeUndoableEdit();

        edit.setBeforeState(nodes);

        r.setX(60);
        r.setBackgroundPaint(Color.GREEN);

        edit.setAfterState(nodes);

        edit.undo();
        if(r.getX() == 50) {
            u.p("undo passed");
        } else {
            u.p("undo failed");
        }
        edit.redo();
        if(r.getX() == 60) {
            u.p("redo passed");
        } else {
            u.p("redo failed");
        }
    }

    private static void dumpProperties(Set<BoxNode> nodes) {
        for(BoxNode n : nodes) {
            u.p("node:");
            for(String prop : Layer.supportedProperties) {
                if(PropertyUtils.hasProperty(n,prop)) {
                    u.p("  property: " + prop + " = " + PropertyUtils.getPropertyValue(n,prop));
                }
            }
        }
    }

    public void undo() throws CannotUndoException {
        // Calling super first means an edit that cannot be undone throws before any property is
        // touched.
        super.undo();
        u.p("NodeUndoableEdit: undoing");
        applyChangeSet(undoSet);
    }

    /**
     * Properties are applied in HashMap iteration order, so no particular order of setter calls is
     * guaranteed.
     */
    private static void applyChangeSet(Map<BoxNode,Map<String,Object>> changeSet) {
        for(BoxNode n : changeSet.keySet()) {
            for(String prop : changeSet.get(n).keySet()) {
                Object value = changeSet.get(n).get(prop);
                PropertyUtils.setPropertyValue(n,prop,value);
            }
        }
    }
    public void redo() throws CannotRedoException {
        super.redo();
        u.p("NodeUndoableEdit: redoing");
        applyChangeSet(redoSet);
    }

    public String getPresentationName() {
        throw new UnsupportedOperationException("node property change");
    }
}
