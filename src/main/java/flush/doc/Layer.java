/*
 * Keeps a layer's nodes in one ordered list and forwards their property changes, so listeners on
 * the layer hear about both list edits and edits to any node. Every change to the list fires a
 * "nodes" event carrying the live list. raiseNodes moves nodes to the end of the list and
 * lowerNodes moves them to the front. Grouping takes the chosen nodes out of the list and wraps
 * them in a new GroupNode at the end, and ungrouping puts a group's children back at the end.
 * Listener registration goes through listenTo, which removes before it adds, so repeated adds
 * never register a node twice.
 */
package flush.doc;

import flush.geom.BoxNode;
import flush.geom.GroupNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdesktop.beans.AbstractBean;
import org.joshy.util.u;

/**
 * A layer contains a set of nodes and forwards their property changes.
 */
public class Layer extends AbstractBean implements PropertyChangeListener {

    public static final String[] supportedProperties = {
                "x", "y",
                "foregroundPaint", "backgroundPaint",
                "width", "height",
                "borderWidth",
                "font", "align",};
    private List<BoxNode> nodes = new ArrayList<BoxNode>();

    public Layer() {
    }

    /**
     * Registering the layer as listener makes propertyChange re-fire every node change from the
     * layer, a group's children included; removeNode undoes this for the node itself.
     */
    public void addNode(BoxNode node) {
        nodes.add(node);
        listenTo(node);
        firePropertyChange("nodes", null, nodes);

    }

    /**
     * A group's own moves fire nothing, since its position is read from its children, so the
     * children are listened to as well; each node is listened to once however often it is added.
     */
    private void listenTo(BoxNode node) {
        node.removePropertyChangeListener(this);
        node.addPropertyChangeListener(this);
        if (node instanceof GroupNode) {
            for (BoxNode child : ((GroupNode) node).getNodes()) {
                listenTo(child);
            }
        }
    }

    public void removeNode(BoxNode node) {
        nodes.remove(node);
        // Only the node itself stops being listened to; if it is a group, its children keep
        // forwarding to this layer.
        node.removePropertyChangeListener(this);
        firePropertyChange("nodes", null, nodes);
    }

    public List<BoxNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<BoxNode> list) {
        // The caller's list becomes the live list with no listeners attached and no event fired,
        // so changes to nodes added this way are not forwarded.
        this.nodes = list;
    }

    public void clear() {
        nodes.clear();
        firePropertyChange("nodes", null, nodes);
    }

    public void addAllNodes(List<? extends BoxNode> nodes) {
        for (BoxNode n : nodes) {
            addNode(n);
        }
    }

    public void addNodes(Set<BoxNode> nodes) {
        for (BoxNode n : nodes) {
            addNode(n);
        }
    }

    public void removeNodes(Set<BoxNode> nodes) {
        for (BoxNode n : nodes) {
            removeNode(n);
        }
    }

    /**
     * Each node is cloned and the clone is added on top; a node whose clone fails is printed and
     * skipped, so the returned set of clones may be smaller than the input.
     */
    public Set<BoxNode> addDuplicateNodes(Set<BoxNode> nodes) {
        Set<BoxNode> dupes = new HashSet<BoxNode>();
        for (BoxNode n : nodes) {
            try {
                BoxNode n2 = (BoxNode) n.clone();
                this.addNode(n2);
                dupes.add(n2);
            } catch (CloneNotSupportedException ex) {
                u.p(ex);
            }
        }
        return dupes;
    }

    public void raiseNodes(Set<BoxNode> nodes) {
        // Moves the given nodes to the end in the set's iteration order, e.g. [A,B,C] raised by
        // {A} gives [B,C,A]; a node not already in the layer is appended as well, without a
        // listener.
        this.nodes.removeAll(nodes);
        this.nodes.addAll(nodes);
        firePropertyChange("nodes", null, this.nodes);
    }

    public void lowerNode(BoxNode nd) {
        Set<BoxNode> nodes = new HashSet<BoxNode>();
        nodes.add(nd);
        this.lowerNodes(nodes);
    }

    public void lowerNodes(Set<BoxNode> nodes) {
        this.nodes.removeAll(nodes);
        // Inserts at the front, e.g. [A,B,C] lowered by {C} gives [C,A,B].
        this.nodes.addAll(0, nodes);
        firePropertyChange("nodes", null, this.nodes);
    }

    public Set<BoxNode> groupNodes(Set<BoxNode> nodes) {
        Set<BoxNode> groups = new HashSet<BoxNode>();
        // don't allow grouping of single elements since it's a no-op
        if (nodes.size() > 1) {
            GroupNode group = new GroupNode();
            this.nodes.removeAll(nodes);
            group.addAllNodes(nodes);
            // addNode re-registers the layer on the group and its children; because listenTo
            // removes before adding, the children, already listened to, still get only one
            // registration each.
            this.addNode(group);
            firePropertyChange("nodes", null, this.nodes);
            groups.add(group);
        }
        return groups;
    }

    public Set<BoxNode> ungroupNodes(Set<BoxNode> nodes) {
        Set<BoxNode> ungrouped = new HashSet<BoxNode>();
        for (BoxNode n : nodes) {
            if (n instanceof GroupNode) {
                GroupNode group = (GroupNode) n;
                List<BoxNode> children = group.getNodes();
                // The children go to the end of the list in the group's order, then the group is
                // emptied and removed; nodes in the set that are not groups are ignored.
                ungrouped.addAll(children);
                this.nodes.addAll(children);
                group.clearNodes();
                this.nodes.remove(group);
                group.removePropertyChangeListener(this);
                firePropertyChange("nodes", null, this.nodes);
            }
        }
        return ungrouped;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The node's event is re-fired through the layer's own listeners, which is what lets a
        // page or view watch one layer instead of every node.
        firePropertyChange(evt);
    }

}
