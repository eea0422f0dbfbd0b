/*
 * Base pointer tool for picking boxes on the canvas's current layer. A press on a selection handle
 * arms that handle, a press on a box selects it and adds its eight resize handles, and a press on
 * empty space starts a rubber-band rectangle. Dragging reshapes that rectangle and keeps the
 * selection in step with the boxes it touches, and release clears the drag state. The canvas's
 * selection, handle list, active handle and selection rectangle are the state this class shares
 * with its subclasses.
 */
package flush.canvas;

import flush.geom.BoxNode;
import flush.util.ShapeUtils;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joshy.util.u;

abstract class SelectionHandler extends CanvasTool {

    public enum Operation {None, GuideMove, GlyphMove, DragSelecting};
    protected Operation operation = Operation.None;

    public SelectionHandler(DrawingCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Searches the layer's nodes from last to first, so where boxes overlap, the one latest in the
     * list is returned. Returns null when no node contains the point.
     */
    protected BoxNode findNode(Point2D pt) {
        List<BoxNode> list = new ArrayList<BoxNode>(canvas.getCurrentLayer().getNodes());
        Collections.reverse(list);

        for (BoxNode r : list) {
            if (r.contains(pt)) return r;
        }
        return null;
    }
    private Handle findHandle(Point2D pt) {
        for(Handle h : canvas.getSelectedNodeHandles()) {
            if(h.contains(pt, canvas.getScale())) {
                return h;
            }
        }
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e, Point2D pt) {
    }

    @Override
    public void mousePressed(MouseEvent e, Point2D pt) {

        // does this point match any of the handles for selected shapes?
        Handle handle = findHandle(pt);
        // A handle hit wins over any box below it. The press ends here, leaving the active handle
        // set for subclasses to act on during the drag.
        if(handle != null) {
            canvas.activeHandle = handle;
            canvas.setCursor(canvas.cursorMap.get(canvas.activeHandle.position));
            canvas.repaint();
            return;
        }


        // clicked on a glyph
        BoxNode clicked = findNode(pt);
        if (clicked != null) {
            //if the shift key isn't down and it isn't selected
            if(!e.isShiftDown() &&  !canvas.selectedNodes.contains(clicked)) {
                canvas.clearSelection();
            }
            //add to the selection anyway either way
            canvas.addSelectedNode(clicked);

            // add handles
            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.TopLeft));
            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.Top));
            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.TopRight));

            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.Right));

            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.BottomRight));
            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.Bottom));
            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.BottomLeft));

            canvas.getSelectedNodeHandles().add(
                    new Handle(clicked, Handle.Position.Left));


            canvas.repaint();
            operation = Operation.None;
        } else {
            // Shift keeps the current selection, so the rectangle adds to it.
            if(!e.isShiftDown()) {
                canvas.clearSelection();
                canvas.getSelectedNodeHandles().clear();
            }

            // A zero-size rectangle anchored at the press. mouseDragged only acts while this is
            // non-null.
            canvas.selectionRect = new Rectangle2D.Double(pt.getX(), pt.getY(), 0, 0);
            operation = Operation.DragSelecting;
            canvas.repaint();
        }
    }
    
    
    /**
     * Nodes added by the current rubber-band drag, kept apart so each drag event can take back the
     * previous event's additions before adding the new set.
     */
    private Set<BoxNode> tempSelection = new HashSet<BoxNode>();
    protected DrawingCanvas canvas;
    
    @Override
    public void mouseDragged(MouseEvent evt, Point2D pt) {
        if(canvas.selectionRect != null) {
            double x = canvas.selectionRect.getX();
            double y = canvas.selectionRect.getY();
            double w = pt.getX() - x;
            double h = pt.getY() - y;
            // Width and height go negative when the pointer is above or left of the anchor. The
            // rectangle is therefore passed through ShapeUtils.normalize before the intersection
            // test.
            canvas.selectionRect.setFrame(x,y,w,h);

            Set<BoxNode> newSet = new HashSet<BoxNode>();

            Rectangle2D r = ShapeUtils.normalize(canvas.selectionRect);

            for(BoxNode n : canvas.getCurrentLayer().getNodes()) {
                // A box counts when its bounds merely intersect the rectangle; full enclosure is
                // not needed.
                if(n.getBounds().intersects(r)) {
                    newSet.add(n);
                }
            }
            
            Set<BoxNode> difference = new HashSet<BoxNode>(tempSelection);
            difference.removeAll(newSet);
            if(!difference.isEmpty()) u.p("removed something");
            Set<BoxNode> diff2 = new HashSet<BoxNode>(newSet);
            diff2.removeAll(tempSelection);
            if(!diff2.isEmpty()) u.p("added something");
            
            // Swapping out the previous drag set, rather than clearing the selection, keeps
            // anything selected before the drag.
            canvas.removeSelectedNodes(tempSelection);
            tempSelection = newSet;
            canvas.addSelectedNodes(tempSelection);
            canvas.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e, Point2D pt) {
        operation = Operation.None;
        canvas.setCursor(Cursor.getDefaultCursor());
        tempSelection.clear();
        canvas.selectionRect = null;
        canvas.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e, Point2D pt) {
    }

    @Override
    public void mouseExited(MouseEvent e, Point2D pt) {
    }

}
