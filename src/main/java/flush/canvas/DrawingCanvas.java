/*
 * Provides the Swing component that shows and edits one page of a DesignerDoc. Painting goes from
 * the light-gray component fill, through the canvas transform (zoom, an optional shear for the
 * split view, and a centering offset), to the white page with margin lines. It then draws the
 * current layer's nodes, redraws the selected nodes as outlines with bounds and handles, and adds
 * guides, snap lines, the document-mask shading and the rubber-band rectangle. Mouse and key input
 * goes to a CanvasToolAdapter whose tool is picked by setToolMode. The selection set, handles,
 * guides and snap-line fields are shared with the tools in this package.
 */
package flush.canvas;

import flush.AnimationManager;
import flush.FlushFrame;
import flush.StateManager;
import flush.doc.DesignerDoc;
import flush.doc.Layer;
import flush.doc.Page;
import flush.geom.BoxNode;
import flush.geom.GroupNode;
import flush.geom.ImageNode;
import flush.geom.PathNode;
import flush.geom.TextNode;
import flush.geom.Unit;
import flush.util.ShapeUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdesktop.swingx.graphics.ShadowRenderer;

public class DrawingCanvas extends JComponent {
    /**
     * Translucent gray laid over the part of the page that falls outside a document-mask node.
     */
    private static final Color MASK_AREA_COLOR = new Color(100,100,100,80);
    private Color marginLineColor = new Color(200,0,20,150);
    /**
     * Top-left corner of the page in canvas units. The field is static and mutable, so every
     * canvas shares it.
     */
    public static final Point backgroundOffset = new Point(0,0);
    private static final Color guideColor = Color.GREEN;
    private static final Color SELECTED_BOUNDS_COLOR = new Color(200,0,0,150);
    private static final Color HANDLES_COLOR = new Color(255,0,0,255);
    private static final Color snapLineColor = Color.BLACK;
    /**
     * Width 0 gives the thinnest line the device can draw, dashed one unit on and two units off.
     */
    private static final Stroke snapLineStroke = new BasicStroke(0,BasicStroke.CAP_BUTT, 
            BasicStroke.JOIN_BEVEL,1,new float[]{1,2},0);
    private static final Stroke marginStroke = new BasicStroke(0);
    
    
    /**
     * Index into the current page's layers. It is reset to 0 whenever the page changes.
     */
    private int currentLayer = 0;
    private int page = 0;
    private CanvasToolAdapter toolAdapter;
    
    /**
     * Package-visible so the tools can read it directly. getSelectedNodes hands out a copy
     * instead.
     */
    Set<BoxNode> selectedNodes = new HashSet<BoxNode>();
    /**
     * Handles drawn around the selection. Here they are emptied only by clearSelection.
     */
    private List<Handle> selectedNodeHandles = new ArrayList<Handle>();
    private StateManager states;
    public boolean animating = false;
    private AnimationManager animManager;
    
    /**
     * Handle under interaction. drawHandles paints it in blue on top of the red ones.
     */
    Handle activeHandle = null;
    Map<Handle.Position, Cursor> cursorMap;
    private DesignerDoc doc;
    FlushFrame frame;
    List<Guide> guides = new ArrayList<Guide>();

    public enum ToolMode {
        Selection, Transform, PathEdit, 
        PathAddPoint, PathRemovePoint, PathConvertPoint, PathMovePoint
    }
    private ToolMode toolMode = ToolMode.Selection;
    
    /**
     * Maps page units to component pixels. It is rebuilt from scale, splitAngle and the viewport
     * by rebuildTransform.
     */
    AffineTransform transform = new AffineTransform();
    
    /**
     * Split view strength, from 0 (off) up to SPLIT_MAX. It drives the shear, the per-node offset
     * and the fade.
     */
    private double splitAngle = 0.0;
    private static final double SPLIT_MAX = 100;

    public Rectangle2D selectionRect = null;
    private Page currentPage;
    
    /**
     * The first tool is a TextEditHandler, matching the Selection default of toolMode. The page
     * stays null until setDoc, so painting skips the layer until then.
     */
    public DrawingCanvas() {
        
        toolAdapter = new CanvasToolAdapter(this);
        addMouseListener(toolAdapter);
        addMouseMotionListener(toolAdapter);
        addKeyListener(toolAdapter);
        
        toolAdapter.setTool(new TextEditHandler(this));
        
        // Gives each of the eight edge and corner handle positions the resize cursor that points
        // the same way.
        cursorMap = new HashMap<Handle.Position, Cursor>();
        cursorMap.put(Handle.Position.TopLeft, 
                Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.Top, 
                Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.TopRight, 
                Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.Right, 
                Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.BottomRight, 
                Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.Bottom, 
                Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.BottomLeft, 
                Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        cursorMap.put(Handle.Position.Left, 
                Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        doc = new DesignerDoc();
        
        
    }
    
    public void setFrame(FlushFrame frame) {
        this.frame = frame;
    }
    
    /**
     * Always shows the document's first page, which also resets the layer and the selection.
     */
    public void setDoc(DesignerDoc doc) {
        this.doc = doc;
        setCurrentPage(this.doc.getPage(0));
    }
    public Page getCurrentPage() {
        return currentPage;
    }
    
    
    /**
     * Repaints the canvas on any property change of the layer being shown.
     */
    private PropertyChangeListener layerListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            DrawingCanvas.this.repaint();
        }
    };
    /**
     * Extra painter invoked after each node. Only the Transform mode sets it.
     */
    private DrawOverHandler drawOverHandler;
    public void setCurrentPage(Page page) {
        // The listener must come off the old layer before currentPage is replaced, because
        // getCurrentLayer reads currentPage.
        if(getCurrentLayer() != null) {
            getCurrentLayer().removePropertyChangeListener(layerListener);
        }
        this.currentPage = page;
        this.currentLayer = 0;
        clearSelection();
        recalcBounds();
        if(getCurrentLayer() != null) {
            getCurrentLayer().addPropertyChangeListener(layerListener);
        }
    }
    /**
     * Sizes the component to the page plus a 40-unit border, times the zoom. For example, a
     * 600×800 page at scale 2 asks for 1280×1680 pixels, so the enclosing scroll pane gets
     * scrollbars.
     */
    private void recalcBounds() {
        if(getCurrentPage() == null) return;
        int w = (int) getCurrentPage().getWidth()
                .as(Unit.Pixels);
        int h = (int) getCurrentPage().getHeight()
                .as(Unit.Pixels);
        setPreferredSize(new Dimension((int)((w+40)*getScale()), (int)((h+40)*getScale())));
        revalidate();                                    
        repaint();
    }

    public DesignerDoc getDoc() {
        return this.doc;
    }

    public void setAnimationManager(AnimationManager animManager) {
        this.animManager = animManager;
    }

    public void setStateManager(StateManager stateManager) {
        this.states = stateManager;
    }

    public Layer getCurrentLayer() {
        // Returns null while no page is set, for example before setDoc is called.
        if(getCurrentPage() == null) return null;
        return getCurrentPage().getLayer(currentLayer);
    }

    /**
     * Reads frame.canvasScrollpane and the current page without null checks, so both must be set
     * before setScale or setSplitAngle is called.
     */
    private void rebuildTransform() {
        transform = new AffineTransform();
        transform.scale(scale,scale);
        if(getSplitAngle() > 0) {
            // Horizontal shear grows linearly with the split angle. At 50 it is 0.1, and at
            // SPLIT_MAX it is 0.2.
            transform.shear(0.2*getSplitAngle()/SPLIT_MAX, 0.0);
        }
        Page page = getCurrentPage();
        int w = (int) page.getWidth().as(Unit.Pixels);
        int h = (int) page.getHeight().as(Unit.Pixels);

        // center the page on each axis where it is smaller than the visible area
        Point lowerRight = new Point(w,h);
        // Maps the page's far corner through the scale and shear and stores it back into the
        // integer Point.
        lowerRight = (Point) transform.transform(lowerRight,lowerRight);
        Rectangle viewport = frame.canvasScrollpane.getVisibleRect();
        if(lowerRight.x < viewport.getWidth() 
                || lowerRight.y < viewport.getHeight()) {
            // For example, a 600×800 page at scale 1 in a 1000×700 viewport gives offx =
            // (1000−600)/2 = 200 and offy = 0, because the height already overflows.
            int offx = lowerRight.x < viewport.width ? (viewport.width-lowerRight.x)/2 : 0;
            int offy = lowerRight.y < viewport.height ? (viewport.height-lowerRight.y)/2 : 0;
            // preConcatenate applies the offset in screen pixels, after the scale, so the offset
            // is not multiplied by the zoom.
            transform.preConcatenate(AffineTransform.getTranslateInstance(offx,offy));
        }
        
    }
    public double getOffsetX() {
        return transform.getTranslateX();
    }
    public double getOffsetY() {
        return transform.getTranslateY();
    }

    /**
     * The old value comes from the transform rather than the field. Until the first rebuild, the
     * transform is the identity and reports 1.0.
     */
    public void setScale(double scale) {
        double old = this.getScale();
        this.scale = scale;
        rebuildTransform();
        
        firePropertyChange("scale",old,this.getScale());
        recalcBounds();
    }
    /**
     * The shear only adds an off-diagonal term and the centering adds only a translation, so
     * getScaleX still equals the zoom.
     */
    public double getScale() {
        return transform.getScaleX();
    }
    public double getSplitAngle() {
        return splitAngle;
    }

    public void setSplitAngle(double splitAngle) {
        this.splitAngle = splitAngle;
        rebuildTransform();
        
        repaint();
    }

    public ToolMode getToolMode() {
        return this.toolMode;
    }
    public void setToolMode(ToolMode toolMode) {
        this.toolMode = toolMode;
        // Cleared first so that only Transform mode leaves a draw-over painter installed.
        drawOverHandler = null;
        switch(toolMode) {
            case Selection:
                toolAdapter.setTool(new TextEditHandler(this));
                break;
            case Transform:
                // The same TransformHandler object serves as both the input tool and the draw-over
                // painter.
                TransformHandler transformHandler = new TransformHandler(this);
                toolAdapter.setTool(transformHandler);
                drawOverHandler = transformHandler;
                break;
            case PathEdit:
            case PathAddPoint:
            case PathRemovePoint:
            case PathConvertPoint:
            case PathMovePoint:
                // Switching between path sub-modes keeps the existing PathEditHandler and its
                // state. A new one is created only when coming from another tool.
                if(!(toolAdapter.getTool() instanceof PathEditHandler)) {
                    toolAdapter.setTool(new PathEditHandler(this));
                }
                break;
        }
        repaint();
    }

    List<Handle> getSelectedNodeHandles() {
        return this.selectedNodeHandles;
    }
    public Set<BoxNode> getSelectedNodes() {
        // Returns a copy, so callers can change it without touching the selection. The add and
        // remove methods below fire the change event instead.
        return new HashSet<BoxNode>(selectedNodes);
    }
    
    /**
     * Returns true for an empty selection, because no node fails the check. For example, with two
     * TextNodes selected, passing TextNode.class gives true, while passing PathNode.class gives
     * false.
     */
    public boolean selectionContainsOnly(Class clazz) {
        for(BoxNode n : getSelectedNodes()) {
            if(!clazz.isAssignableFrom(n.getClass())) return false;
        }
        return true;
    }
    /**
     * Replaces the contents without firing "selectedNodes" and without touching the handles.
     */
    public void setSelectedNodes(Collection<? extends BoxNode> nodes) {
        this.selectedNodes.clear();
        this.selectedNodes.addAll(nodes);
    }
    public void clearSelection() {
        this.selectedNodes.clear();
        this.selectedNodeHandles.clear();
        // Because the old value is null, listeners are notified on every call. The new value is
        // the live set itself.
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }
    public void addSelectedNode(BoxNode node) {
        this.selectedNodes.add(node);
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }
    public void addSelectedNodes(Set<BoxNode> nodes) {
        this.selectedNodes.addAll(nodes);
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }
    public void addSelectedNodes(List<BoxNode> nodes) {
        this.selectedNodes.addAll(nodes);
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }

    public void removeSelectedNode(BoxNode node) {
        this.selectedNodes.remove(node);
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }

    public void removeSelectedNodes(Collection<? extends BoxNode> nodes) {
        this.selectedNodes.removeAll(nodes);
        firePropertyChange("selectedNodes", null, this.selectedNodes);
    }

    public void addGuide(Guide g) {
        this.guides.add(g);
    }
    public void removeGuide(Guide g) {
        this.guides.remove(g);
    } 

    @Override
    public void paintComponent(Graphics gfx) {
        // Works on a copy so the transform, hints and colours set here do not leak back to Swing's
        // graphics.
        Graphics2D g2 = (Graphics2D) gfx.create();
        // Painted before the canvas transform is applied, so the gray fills the whole component in
        // pixels.
        paintBackground(g2);
        AffineTransform t = g2.getTransform();
        // Concatenating onto the existing transform keeps the offset Swing already applied for
        // this component.
        t.concatenate(transform);
        g2.setTransform(t);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        paintDocBackground(g2,doc);
        Layer layer = getCurrentLayer();
        if(layer != null) {
            Graphics2D gx = (Graphics2D)g2.create();
            paintNodes(layer.getNodes(),gx,false, true, false, false);
            gx.dispose();
        }
        
        // Second pass over the selection with isSelected true and no backgrounds. It draws
        // translucent red outlines, bounds and handles over the normal drawing, and is skipped
        // while animating.
        if(!animating) {
            Graphics2D gx = (Graphics2D) g2.create();
            paintNodes(selectedNodes,gx,true,false,true,true);
            gx.dispose();
        }
        paintGuides(g2);
        paintSnapLines(g2);
        // Drawn after the nodes so the shading covers any content outside the mask.
        paintDocumentMask(g2);
        paintSelectionRectangle(g2);
        g2.dispose();
    }

    private void paintBackground(Graphics2D g2) {
        g2.setColor(Color.LIGHT_GRAY);
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
        
    }
    /**
     * Margins are converted to pixels and truncated to whole units. Each margin line spans the
     * full page edge.
     */
    private void paintDocBackground(Graphics2D g, DesignerDoc doc) {
        if(doc == null) return;
        if(getCurrentPage() == null) return;
        Page page = getCurrentPage();
        int w = (int) page.getWidth().as(Unit.Pixels);
        int h = (int) page.getHeight().as(Unit.Pixels);
        
        int top = (int) page.getMargins().getTop().as(Unit.Pixels);
        int left = (int) page.getMargins().getLeft().as(Unit.Pixels);
        int bottom = (int) page.getMargins().getBottom().as(Unit.Pixels);
        int right = (int) page.getMargins().getRight().as(Unit.Pixels);

        g.setStroke(marginStroke);
        g.setColor(Color.WHITE);
        g.fillRect(backgroundOffset.x,backgroundOffset.y,w,h);
        g.setColor(Color.GRAY);
        g.drawRect(backgroundOffset.x,backgroundOffset.y,w,h);

        g.setColor(marginLineColor);
        // top
        g.drawLine(backgroundOffset.x, backgroundOffset.y+top, backgroundOffset.x+w, backgroundOffset.y+top);
        // bottom
        g.drawLine(backgroundOffset.x, backgroundOffset.y+h-bottom, backgroundOffset.x+w, backgroundOffset.y+h-bottom);
        // left
        g.drawLine(backgroundOffset.x+left, backgroundOffset.y, backgroundOffset.x+left, backgroundOffset.y+h);
        // right
        g.drawLine(backgroundOffset.x+w-right, backgroundOffset.y, backgroundOffset.x+w-right, backgroundOffset.y+h);
    }

    private void paintSnapLines(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(snapLineColor);
        g2.setStroke(snapLineStroke);
        // A negative position means no snap line on that axis. The fields start at −1.
        if(snapLineHoriz >= 0) {
            // The line runs to the component's pixel width, but in page units under the zoom.
            g2.drawLine(0, (int)snapLineHoriz, getWidth(), (int)snapLineHoriz);
        }
        if(snapLineVert >= 0) {
            g2.drawLine((int)snapLineVert,0, (int)snapLineVert, getHeight());
        }
        g2.dispose();
    }
    
    private void paintGuides(Graphics2D g) {
        g.setColor(guideColor);
        for(Guide guide: guides) {
            if(guide.getOrientation() == Guide.Orientation.Horizontal) {
                // Guides are drawn in document units, so they run the page's length at any zoom.
                int w = (int) getCurrentPage().getWidth().as(Unit.Pixels);
                g.drawLine(0, (int)guide.getLocation(), w, (int)guide.getLocation());
            } else {
                int h = (int) getCurrentPage().getHeight().as(Unit.Pixels);
                g.drawLine((int)guide.getLocation(), 0, (int)guide.getLocation(), h);
            }
        }
    }

    /**
     * Draws only the current layer's nodes, with no page, guides or selection. It applies the zoom
     * but neither the shear nor the centering offset.
     */
    public void paintToExport(Graphics2D g) {
        g = (Graphics2D) g.create();
        Layer layer = getCurrentLayer();
        if(layer != null) {
            g.translate(-backgroundOffset.x,-backgroundOffset.y);
            g.scale(getScale(),getScale());
            BoxNode mask = getDocumentMask();
            if(mask != null) {
                // The mask shape is expressed relative to the node, so the clip is set inside the
                // node's frame. A clip stays fixed once set, so translating back leaves it in
                // place for the nodes.
                g.translate(mask.getX(), mask.getY());
                g.setClip(mask.getRelativeShape(g));
                g.translate(-mask.getX(), -mask.getY());
            }
            paintNodes(layer.getNodes(),g,false,true, false, false);
        }
        g.dispose();
    }
    
    /**
     * For groups this recurses into the children with bounds and handles turned off, so only the
     * group itself shows them.
     */
    public void paintNodes(Iterable<BoxNode> nodes,Graphics2D g, boolean isSelected, boolean paintbg, boolean drawBounds, boolean drawHandles) {
        for(BoxNode n : nodes) {
            // The position in the current layer's list sets how far split view pushes the node. A
            // node missing from that list, such as a group child, gets index −1.
            int index = getCurrentLayer().getNodes().indexOf(n);
            // For example, at split 50 and index 2: splitTrans = 2×50/100×25 = 25 units right and
            // up, and alpha = 1 − 0.5×0.3 = 0.85.
            double splitTrans = index*getSplitAngle()/SPLIT_MAX*25;
            double alpha = 1 - getSplitAngle()/SPLIT_MAX*0.3;
            Composite oldComp = g.getComposite();
            if(getSplitAngle() > 0) {
                g.translate(splitTrans,-splitTrans);
                // Replaces the composite rather than combining with it. The old composite is
                // restored after the node.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,(float)alpha));
            }
            if(n instanceof GroupNode) {
                GroupNode group = (GroupNode) n;
                paintNodes(group.getNodes(), g, isSelected, paintbg, false, false);
                // Bounds are drawn before the translate, in the same coordinates as the group's
                // position. Handles are drawn after it, in group-local coordinates.
                if(drawBounds) drawBounds(g,group,SELECTED_BOUNDS_COLOR);
                g.translate(group.getX(), group.getY());
                if(drawHandles) drawHandles(g, group);
                g.translate(-group.getX(), -group.getY());
            } else {
                paintNode(n,g, isSelected, paintbg, drawBounds, drawHandles);
            }
            // Undoes this node's shift so each node in the loop is offset from the same starting
            // point.
            if(getSplitAngle() > 0) {
                g.translate(-splitTrans,splitTrans);
                g.setComposite(oldComp);
            }
        }
    }

    /**
     * Returns the first node in the current layer that is marked as the document mask, or null if
     * there is none.
     */
    public BoxNode getDocumentMask() {
        for(BoxNode n : getCurrentLayer().getNodes()) {
            if(isDocumentMask(n)) return n;
        }
        return null;
    }
    public boolean isDocumentMask(BoxNode n) {
        String value = n.getMetaString("org.joshy.layout.mask");
        // Writing the constant first makes a missing meta value (null) compare false instead of
        // throwing.
        if("document".equals(value)) return true;
        return false;
    }
    private void paintDocumentMask(Graphics2D g) {
        if(getCurrentLayer() != null) {
            for(BoxNode n : getCurrentLayer().getNodes()) {
                if(isDocumentMask(n)) {
                    // Fetches the shape relative to the node, then moves it to the node's position
                    // before subtracting it from the page rectangle.
                    Shape shape = n.getRelativeShape(g);
                    Area shapeArea = new Area(shape);
                    shapeArea.transform(AffineTransform.getTranslateInstance(n.getX(), n.getY()));
                    Page page = getCurrentPage();
                    int w = (int) page.getWidth().as(Unit.Pixels);
                    int h = (int) page.getHeight().as(Unit.Pixels);
                    Rectangle r = new Rectangle(                    
                        backgroundOffset.x,
                        backgroundOffset.y,
                        w,h);
                    Area area = new Area(r);
                    // What remains is the page minus the mask shape. Only that area gets the gray
                    // overlay.
                    area.subtract(shapeArea);
                    g.setColor(MASK_AREA_COLOR);
                    g.fill(area);
                }
            }
        }
    }
    public void paintNode(BoxNode node, Graphics2D graphics, boolean isSelected, boolean paintbg, boolean drawBounds, boolean drawHandles) {
        // A copy keeps the rotation and translation from affecting the next node.
        Graphics2D g = (Graphics2D) graphics.create();
        
        // Rotates about the node's rotation point, given relative to its origin, in the parent's
        // coordinates.
        g.rotate(node.getRotationAngle(),
            node.getX()+node.getRotationPoint().getX(),
            node.getY()+node.getRotationPoint().getY());
    
        if(node.getRelativeShape(g) != null) {
            // From here on, drawing is in node-local coordinates, with the shape's origin at 0,0.
            g.translate(node.getX(), node.getY());

            if(node.getShadow() != null) {
                // Shadows appear only in the normal pass. The selection pass and export-free
                // redraws (paintbg false) skip them.
                if(node.getShadow().isVisible() && !isSelected && paintbg) {
                    drawShadow(g, node);
                }
            }

            // Fills are skipped for the mask node, for text (filled by fillText), and for open
            // paths, which have no inside to fill.
            if(paintbg && !isDocumentMask(node)) {
                if(!(node instanceof TextNode)) {
                    if(!(node instanceof PathNode) || ((PathNode)node).isClosed()) {
                        g.setPaint(node.getBackgroundPaint());
                        g.fill(node.getRelativeShape(g));
                    }
                }
            }
            if(node instanceof TextNode) {
                // During the selection pass, text and images are not drawn again, so only the red
                // outline sits over the normal drawing.
                if (!isSelected) {
                    ((TextNode) node).fillText(g);
                }
            }
            if(node instanceof ImageNode) {
                
                if(!isSelected) {
                    ImageNode imageNode = (ImageNode)node;
                    Image img = imageNode.getImage();
                    g.drawImage(img, 0,0, (int) imageNode.getWidth(), (int) imageNode.getHeight(), null);
                }
            }
            
            if(!(node instanceof TextNode)) {
                if(isSelected) {
                    // Translucent red for the selection overlay. Otherwise the node's own
                    // foreground is used.
                    g.setPaint(new Color(255,0,0,100));
                } else {
                    g.setPaint(node.getForegroundPaint());
                }
                Stroke oldStroke = g.getStroke();
                g.setStroke(node.getStroke());
                g.draw(node.getRelativeShape(g));
                g.setStroke(oldStroke);
            }
            if(drawHandles) drawHandles(g, node);
            g.translate(-node.getX(), -node.getY());
            // Bounds are drawn after leaving node-local coordinates, but still under the node's
            // rotation.
            if(drawBounds) drawBounds(g, node,SELECTED_BOUNDS_COLOR);
        }
        
        // The tool and draw-over painters run even when the node has no shape, again in node-local
        // coordinates.
        g.translate(node.getX(), node.getY());
        toolAdapter.getTool().paintOverNode(g,node);
        if(drawOverHandler != null) drawOverHandler.drawOverNode(node, g);
        g.translate(-node.getX(), -node.getY());

        g.dispose();
    }
    /**
     * Renders the node's fill into a scratch image, blurs it with ShadowRenderer, and draws the
     * result behind the node.
     */
    public static void drawShadow(Graphics2D g, BoxNode node) {
        float offset = node.getShadow().getOffset();
        double angle = node.getShadow().getAngle();
        // The angle is measured so that 0 points straight down. For example, angle 0 with offset 5
        // gives offx 0 and offy 5.
        double offx = Math.sin(angle) * offset;
        double offy = Math.cos(angle) * offset;
        ShadowRenderer shad = new ShadowRenderer();
        float width = node.getShadow().getWidth();
        shad.setColor(node.getShadow().getColor());
        shad.setOpacity(node.getShadow().getAlpha());
        shad.setSize((int) node.getShadow().getWidth());
        // The image is padded by the offset on every side so the shifted shape still fits.
        BufferedImage img = new BufferedImage(
                (int)node.getWidth()+(int)Math.abs(offset*2),
                (int)node.getHeight()+(int)Math.abs(offset*2),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = img.createGraphics();
        // The shape starts at the padding origin, then moves by the angle-based shadow offset.
        ig.translate(offset, offset);
        ig.translate(offx, offy);
        ig.setPaint(node.getBackgroundPaint());
        if(node instanceof TextNode) {
            ((TextNode) node).fillText(ig);
        } else {
            ig.fill(node.getRelativeShape(ig));
        }
        ig.dispose();
        BufferedImage img2 = shad.createShadow(img);
        img2 = GraphicsUtilities.toCompatibleImage(img2);
        // Shifts back by the padding and by the shadow width so the blurred image lines up with
        // the node's origin.
        g.drawImage(img2, (int)-offset-(int)width, (int)-offset-(int)width, null);
    
    }
    
    private void drawBounds(Graphics2D g, BoxNode node, Color color) {
        g.setPaint(color);
        g.draw(node.getBounds());
    
    }
    
    private void drawHandles(Graphics2D g, BoxNode node) {
        // Works on a copy so the hairline stroke and handle colour do not stay on the caller's
        // graphics.
        g = (Graphics2D) g.create();
        g.setStroke(new BasicStroke(0));
        // The current zoom, read from the graphics so handles can be sized in screen pixels.
        double scale = g.getTransform().getScaleX();
        g.setColor(HANDLES_COLOR);
        // Each call draws the whole selectedNodeHandles list, whichever node is being painted.
        for(Handle hand : selectedNodeHandles) {
            drawHandle(g, hand, scale);
        }
        if (activeHandle != null) {
            g.setColor(Color.BLUE);
            drawHandle(g, activeHandle, scale);
        }
        g.dispose();
    }
    
    private void drawHandle(Graphics2D g, Handle hand, double scale) {
        Point2D location = hand.getLocation();
        // Dividing by the zoom keeps handles the same size on screen. For example, an 8×8 handle
        // at scale 2 becomes 4×4 units, which is still 8 pixels.
        double w = hand.size.width/scale;
        double h = hand.size.height/scale;
        Rectangle2D rect = new Rectangle2D.Double(
                location.getX()-w/2,
                location.getY()-h/2,
                w,h);
        g.draw(rect);
    }

    private void paintSelectionRectangle(Graphics2D g2) {
        if(selectionRect != null) {
            g2.setColor(Color.RED);
            // Normalizing handles a rectangle dragged up or left, where the width or height is
            // negative.
            Rectangle2D r = ShapeUtils.normalize(selectionRect);
            g2.draw(r);
        }
    }
    /**
     * Snap-line positions set by the tools. A value of −1 or any negative hides that line.
     */
    public double snapLineHoriz = -1;
    public double snapLineVert = -1;
    
    private boolean snapCanvas = false;
    public boolean isSnapCanvas() {
        return snapCanvas;
    }
    public void setSnapCanvas(boolean snapCanvas) {
        boolean old = isSnapCanvas();
        this.snapCanvas = snapCanvas;
        firePropertyChange("snapCanvas", old, isSnapCanvas());
        
    }
    private boolean snapToGuides = false;
    public boolean isSnapToGuides() {
        return snapToGuides;
    }
    public void setSnapToGuides(boolean snapToGuides) {
        boolean old = isSnapToGuides() ;
        this.snapToGuides = snapToGuides;
        firePropertyChange("snapToGuides",old, isSnapToGuides());
        
    }
    private boolean snapToDocumentBounds = false;
    /**
     * Zoom factor that setScale stores for rebuildTransform. Readers use getScale, which reads the
     * transform instead.
     */
    private double scale;
    public boolean isSnapToDocumentBounds() {
        return snapToDocumentBounds;
    }
    public void setSnapToDocumentBounds(boolean snapToDocumentBounds) {
        boolean old = isSnapToDocumentBounds();
        this.snapToDocumentBounds = snapToDocumentBounds;
        firePropertyChange("snapToDocumentBounds", old, isSnapToDocumentBounds() );
        
    }

    /**
     * Returns the live object, so changes by callers affect painting directly.
     */
    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * Does not repaint. The next setScale or setSplitAngle rebuilds the transform and overwrites
     * this one.
     */
    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

}
