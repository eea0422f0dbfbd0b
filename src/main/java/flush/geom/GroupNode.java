/*
 * Groups child nodes and treats them as one box whose position and size are the union of the
 * children's bounds. recalcBounds rebuilds that union after each change made through this class.
 * GroupNode's own getters read from that union instead of BoxNode's rectangle. contains asks each
 * child, and translate moves the inherited box and every child, then rebuilds the union.
 */
package flush.geom;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * GroupNode
 */
public class GroupNode extends BoxNode {
    private List<BoxNode> nodes;
    /**
     * Separate from BoxNode's private rectangle. It stays null while the group has no children.
     */
    private Rectangle2D bounds = null;

    public GroupNode() {
        nodes = new ArrayList<BoxNode>();
    }

    /**
     * Returns the live list. Edits made through it do not trigger recalcBounds.
     */
    public List<BoxNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<BoxNode> nodes) {
        this.nodes = nodes;
        recalcBounds();
    }

    public void addNode(BoxNode node) {
        nodes.add(node);
        recalcBounds();
    }

    public void addAllNodes(Set<BoxNode> nodes) {
        this.nodes.addAll(nodes);
        recalcBounds();
    }

    /**
     * Example: children at (0,0,10,10) and (20,5,10,10) give a union of (0,0,30,15). The first
     * rectangle is cloned because a nested GroupNode's getBounds returns its own field, and add
     * would otherwise grow that child's bounds.
     */
    private void recalcBounds() {
        bounds = null;
        for(BoxNode n : nodes) {
            if(bounds == null) bounds = (Rectangle2D) n.getBounds().clone();
            else {
                bounds.add(n.getBounds());
            }
        }
    }

    public void clearNodes() {
        nodes.clear();
        recalcBounds();
    }

    public Shape getShape(Graphics2D g) {
        return null;
    }

    public boolean contains(Point2D pt) {
        for(BoxNode bn : nodes) {
            if(bn.contains(pt)) return true;
        }
        return false;
    }

    public void translate(double x, double y) {
        // BoxNode.translate reads the overridden getX and getY, so it shifts relative to the
        // union.
        super.translate(x, y);
        for(BoxNode bn : nodes) {
            bn.translate(x,y);
        }
        recalcBounds();
    }

    public Rectangle2D getBounds() {
        // An empty group reports a new zero-size rectangle at the origin.
        if(bounds == null) {
            return new Rectangle2D.Double(0,0,0,0);
        }
        // Unlike BoxNode, this returns the stored rectangle itself rather than a copy.
        return bounds;
    }

    @Override
    public double getX() {
        return getBounds().getX();
    }

    @Override
    public double getY() {
        return getBounds().getY();
    }

    @Override
    public double getWidth() {
        return getBounds().getWidth();
    }

    @Override
    public double getHeight() {
        return getBounds().getHeight();
    }

    public Shape getRelativeShape(Graphics2D g) {
        return null;
    }     


    @Override
    public Object clone() throws CloneNotSupportedException {
        GroupNode group = (GroupNode) super.clone();
        // The children list is replaced so the copy does not share it with the original. Each
        // addNode call also rebuilds the bounds, which super.clone had copied by reference.
        group.nodes = new ArrayList();
        for(BoxNode n : getNodes()) {
            group.addNode((BoxNode) n.clone());
        }
        return group;
    }
}
