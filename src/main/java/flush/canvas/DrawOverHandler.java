package flush.canvas;

import flush.geom.BoxNode;

import java.awt.Graphics2D;

/**
 * Draws over each node after the canvas paints it; the graphics are in the node's own coordinates.
 */
public interface DrawOverHandler {
    public void drawOverNode(BoxNode node, Graphics2D g);
}
