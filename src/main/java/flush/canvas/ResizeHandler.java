/*
 * Lets the user resize one selected box by dragging one of its handles, and records each finished
 * resize as one undoable edit. When no handle is active, drags fall back to the inherited move
 * behaviour. A press snapshots the bounds of every selected node, and each drag applies the
 * pointer's movement since the previous event. The release snapshots the bounds again and hands
 * both maps to the application's undo manager.
 */
package flush.canvas;

import application.ApplicationContext;

import flush.FlushApp;
import flush.NodeEdit;
import flush.geom.BoxNode;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.UndoManager;

class ResizeHandler extends MoveHandler {
    private static final boolean DO_UNDOS = true;
    
    private boolean didResize = false;
    private Point2D prevPoint;

    public ResizeHandler(DrawingCanvas canvas) {
        super(canvas);
    }

    /**
     * Bounds of each selected node as they stood at the press, keyed by node. The map is handed to
     * the undo edit on release and then reset to null.
     */
    Map<BoxNode,Rectangle2D> startPoints = null;
    @Override public void mousePressed(MouseEvent e, Point2D pt) {
                                        prevPoint = pt;
        super.mousePressed(e, pt);
        
        // The snapshot is taken after the superclass press handling, so it covers the selection as
        // it stands once that handling is done.
        if(DO_UNDOS) {
            if(!canvas.selectedNodes.isEmpty()) {
                startPoints = new HashMap<BoxNode, Rectangle2D>();
                for(BoxNode n : canvas.selectedNodes) {
                    startPoints.put(n, n.getBounds());
                }
            }
        }
    }

    @Override public void mouseDragged(MouseEvent e, Point2D pt) {
        if(canvas.activeHandle == null) {
            super.mouseDragged(e,pt);
            return;
        }
        
        // Resizing works on exactly one node. With zero or several nodes selected, a drag on a
        // handle changes nothing.
        if(canvas.selectedNodes.size() != 1) return;
        didResize = true;

            BoxNode node = (BoxNode) canvas.selectedNodes.toArray()[0];
            // Offsets are measured from the previous drag event, not from the press, so each event
            // applies only the new movement. For example, prevPoint (100,100) and pt (110,95) on
            // the Left handle move x by +10 and shrink the width by 10.
            double offx = pt.getX() - prevPoint.getX();
            double offy = pt.getY() - prevPoint.getY();
            
            Handle.Position pos = canvas.activeHandle.position;

            if (pos == Handle.Position.TopLeft ||
                    pos == Handle.Position.Left ||
                    pos == Handle.Position.BottomLeft) {
                node.setX(node.getX() + offx);
                node.setWidth(node.getWidth() - offx);
                if(e.isShiftDown()) node.setHeight(node.getWidth());
            }

            if (pos == Handle.Position.TopRight ||
                    pos == Handle.Position.Right ||
                    pos == Handle.Position.BottomRight) {
                node.setWidth(node.getWidth() + offx);
                if(e.isShiftDown()) node.setHeight(node.getWidth());
            }
            // Corner handles run two of these blocks, horizontal first and then vertical. With
            // Shift on TopLeft, the height is first set to the width, then the top edge moves, and
            // then the width is set to the new height.
            if (pos == Handle.Position.TopLeft ||
                    pos == Handle.Position.Top ||
                    pos == Handle.Position.TopRight) {
                node.setY(node.getY() + offy);
                node.setHeight(node.getHeight() - offy);
                if(e.isShiftDown()) node.setWidth(node.getHeight());
            }
            if (pos == Handle.Position.BottomLeft ||
                    pos == Handle.Position.Bottom ||
                    pos == Handle.Position.BottomRight) {
                node.setHeight(node.getHeight() + offy);
                if(e.isShiftDown()) node.setWidth(node.getHeight());
            }
        prevPoint = pt;
        canvas.repaint();
    }

    @Override public void mouseReleased(MouseEvent e, Point2D pt) {
        super.mouseReleased(e, pt);

        if(didResize) {
            didResize = false;
            if(DO_UNDOS) {
                if(!canvas.selectedNodes.isEmpty()) {
                    // The snapshot is moved into a local for the edit to capture, and the field is
                    // cleared so the next press starts a fresh map.
                    final Map<BoxNode,Rectangle2D> start2Points = startPoints;
                    startPoints = null;

                    final Map<BoxNode,Rectangle2D> endPoints = new HashMap<BoxNode, Rectangle2D>();
                    for(BoxNode n : canvas.selectedNodes) {
                        endPoints.put(n, n.getBounds());
                    }

                    UndoManager undoManager = ((FlushApp)ApplicationContext.getInstance().getApplication()).getUndoManager();
                    // Undo restores the press-time bounds and redo the release-time bounds, each
                    // for the nodes in its own map, and then both repaint.
                    undoManager.addEdit(new NodeEdit() {
                        protected void nodeUndo() {
                            for(BoxNode n : start2Points.keySet()) {
                                n.setBounds(start2Points.get(n));
                            }
                            canvas.repaint();
                        }

                        protected void nodeRedo() {
                            for(BoxNode n : endPoints.keySet()) {
                                n.setBounds(endPoints.get(n));
                            }
                            canvas.repaint();
                        }
                    });
                }
            }
        }

        if(canvas.activeHandle != null) {
            prevPoint = null;
            canvas.activeHandle = null;
        }
    }
}
