/*
 * Builds the editor's main window and keeps its parts in step through listeners: the canvas's
 * size, zoom and mouse feed the rulers, a press on a ruler adds a guide, and SelectionManager's
 * currentDoc and currentPage events rebind the canvas, page list and property panel. Menu commands
 * act on the selected nodes of the canvas's current layer, read afresh each time, and most of them
 * select what they produce. The constructor registers those listeners before it sets the current
 * document, because that call is what fills the page list and picks the first page.
 */
package flush;

import flush.canvas.DrawingCanvas;
import flush.canvas.Guide;
import flush.canvas.PreviewCanvas;
import flush.canvas.Ruler;
import flush.doc.DesignerDoc;
import flush.doc.DocUtils;
import flush.doc.Layer;
import flush.doc.Page;
import flush.geom.BoxNode;
import flush.geom.ImageNode;
import flush.geom.OvalNode;
import flush.geom.RectNode;
import flush.geom.TextNode;
import flush.geom.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;

import org.joshy.util.u;

/**
 * The main window: the canvas with its rulers, the page list, the timeline, the split slider and
 * the menus, with the property palette in a dialog of its own.
 */
public class FlushFrame extends JFrame {
    /**
     * Looked up by ToolMode ordinal when the Tools menu is built, so it needs an entry for every
     * mode, in the enum's declaration order; a mode past the end would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TOOL_NAMES = {"Selection", "Transform", "Pen", "Add Point",
        "Remove Point", "Convert Point", "Move Point"};

    /** Read by DrawingCanvas to centre the page in the visible area. */
    public JScrollPane canvasScrollpane;
    /**
     * Created with the frame; the constructor expects it to hold a document already, since that
     * document is made current near the constructor's end and the currentDoc listener uses it
     * without a null check.
     */
    DrawingCanvas canvas = new DrawingCanvas();
    Ruler horizontalRuler = new Ruler(Ruler.HORIZONTAL);
    Ruler verticalRuler = new Ruler(Ruler.VERTICAL);
    /**
     * Its model must stay a DefaultListModel, because refreshPages casts to that type to clear and
     * refill it.
     */
    JList<Page> pageList = new JList<Page>(new DefaultListModel<Page>());
    Timeline timeline = new Timeline();
    TrackableAnimator animator = new TrackableAnimator();
    JSlider splitSlider = new JSlider(0, 100, 0);
    PropertyPanel propertyPanel = new PropertyPanel();
    JDialog palette;
    SelectionManager selectionManager = new SelectionManager();
    private FlushApp app;

    /**
     * Held as fields so the very same instances can be removed later: pagesListener from a
     * document that is being replaced, repaintPages from each layer before refreshPages adds it
     * again.
     */
    private PropertyChangeListener pagesListener = e -> refreshPages();
    private PropertyChangeListener repaintPages = e -> pageList.repaint();

    public FlushFrame(FlushApp app) {
        super("Designer");
        this.app = app;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        canvas.setFrame(this);
        canvasScrollpane = new JScrollPane(canvas);
        horizontalRuler.setCanvas(canvas);
        verticalRuler.setCanvas(canvas);
        canvasScrollpane.setColumnHeaderView(horizontalRuler);
        canvasScrollpane.setRowHeaderView(verticalRuler);

        // rulers follow the canvas's size, zoom, centring and mouse
        canvas.addPropertyChangeListener("preferredSize", e -> {
            // Each ruler takes the canvas's length along its own axis and keeps its own thickness:
            // a canvas 1200 by 900 gives a top ruler 1200 wide and a side ruler 900 high;
            // revalidate lets the scroll pane lay its headers out again.
            Dimension size = canvas.getPreferredSize();
            horizontalRuler.setPreferredSize(new Dimension(size.width, horizontalRuler.getPreferredSize().height));
            verticalRuler.setPreferredSize(new Dimension(verticalRuler.getPreferredSize().width, size.height));
            horizontalRuler.revalidate();
            verticalRuler.revalidate();
        });
        canvas.addPropertyChangeListener("scale", e -> {
            horizontalRuler.setScale(canvas.getScale());
            verticalRuler.setScale(canvas.getScale());
        });
        // The listener above only reacts to later changes, so the rulers are given the current
        // scale here.
        horizontalRuler.setScale(canvas.getScale());
        verticalRuler.setScale(canvas.getScale());
        canvasScrollpane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Sets the unchanged scale again so the canvas works out its layout for the new
                // viewport size; the rulers then repaint to match.
                canvas.setScale(canvas.getScale());
                horizontalRuler.repaint();
                verticalRuler.repaint();
            }
        });
        MouseAdapter mouseTracker = new MouseAdapter() {
            // Ruler markers follow the pointer in canvas pixels; a drag sends no mouseMoved
            // events, so mouseDragged forwards to mouseMoved to keep the markers moving.
            public void mouseMoved(MouseEvent e) {
                horizontalRuler.setMouseCursor(e.getPoint());
                verticalRuler.setMouseCursor(e.getPoint());
            }

            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
            }
        };
        canvas.addMouseMotionListener(mouseTracker);
        horizontalRuler.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The top ruler marks x positions, so it makes a Vertical guide; the pixel becomes
                // document units by removing the page offset and dividing by the zoom, so with
                // offset 100 and scale 2 a press at x 300 puts the guide at 100.
                addGuide(Guide.Orientation.Vertical, (e.getX() - canvas.getOffsetX()) / canvas.getScale());
            }
        });
        verticalRuler.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                addGuide(Guide.Orientation.Horizontal, (e.getY() - canvas.getOffsetY()) / canvas.getScale());
            }
        });

        // the page list, drawn with PreviewCanvas
        pageList.setCellRenderer(new ListCellRenderer<Page>() {
            // One component stamps every cell, so each call must set page, size and background
            // again or the previous cell's values would show.
            private PreviewCanvas preview = new PreviewCanvas();

            public Component getListCellRendererComponent(JList<? extends Page> list, Page page, int index,
                    boolean selected, boolean focused) {
                preview.setPage(page);
                preview.setPreferredSize(new Dimension(120, 90));
                preview.setBackground(selected ? list.getSelectionBackground() : Color.WHITE);
                return preview;
            }
        });
        pageList.addListSelectionListener(e -> {
            // Skips events while the selection is still changing, and the null selection left when
            // refreshPages clears the model.
            if (!e.getValueIsAdjusting() && pageList.getSelectedValue() != null) {
                selectionManager.setCurrentPage(pageList.getSelectedValue());
            }
        });
        selectionManager.addPropertyChangeListener("currentDoc", e -> {
            // Moves pagesListener from the replaced document to the new one, so edits to the old
            // document's pages no longer rebuild the list; page 0 then becomes current, so the
            // document is expected to have a page at that index.
            if (e.getOldValue() != null) {
                ((DesignerDoc) e.getOldValue()).removePropertyChangeListener("pages", pagesListener);
            }
            DesignerDoc doc = selectionManager.getCurrentDoc();
            doc.addPropertyChangeListener("pages", pagesListener);
            canvas.setDoc(doc);
            refreshPages();
            selectionManager.setCurrentPage(doc.getPage(0));
        });
        selectionManager.addPropertyChangeListener("currentPage", e -> {
            // The canvas switches page first, so the layer read back from it belongs to the new
            // page before the selection manager and property panel receive it.
            canvas.setCurrentPage(selectionManager.getCurrentPage());
            selectionManager.setCurrentLayer(canvas.getCurrentLayer());
            propertyPanel.setCurrentLayer(canvas.getCurrentLayer());
            pageList.setSelectedValue(selectionManager.getCurrentPage(), true);
        });

        // animation
        StateManager states = new StateManager();
        timeline.setStateManager(states);
        canvas.setStateManager(states);
        AnimationManager animationManager = new AnimationManager(timeline, animator);
        canvas.setAnimationManager(animationManager);
        propertyPanel.setAnimationManager(animationManager);
        timeline.setPreferredSize(new Dimension(400, 30));
        splitSlider.addChangeListener(e -> {
            canvas.setSplitAngle(splitSlider.getValue());
            horizontalRuler.repaint();
            verticalRuler.repaint();
        });

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(timeline, BorderLayout.CENTER);
        JPanel split = new JPanel();
        split.add(new JLabel("Split"));
        split.add(splitSlider);
        bottom.add(split, BorderLayout.EAST);
        getContentPane().add(new JScrollPane(pageList), BorderLayout.WEST);
        getContentPane().add(canvasScrollpane, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setJMenuBar(buildMenus());

        // Fires currentDoc, which binds the canvas to the document, fills the page list and makes
        // page 0 current through the listeners above; it must come after they are registered.
        selectionManager.setCurrentDoc(canvas.getDoc());
        canvas.setScale(1.0);
        setSize(900, 650);

        propertyPanel.setDrawingCanvas(canvas);
        palette = new JDialog(this, "Properties");
        palette.getContentPane().add(propertyPanel);
        palette.pack();
        // Placed at the frame's right edge, x 900 from setSize above, at the top of the screen;
        // FlushApp.startup shows it after the frame.
        palette.setLocation(getWidth(), 0);
    }

    private JMenuBar buildMenus() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        // Open, Save, Export and Insert Image do nothing when the chooser is cancelled, since
        // chooseFile returns null then.
        add(file, "Open...", e -> {
            File f = chooseFile(false);
            if (f != null) open(f);
        });
        add(file, "Save...", e -> {
            File f = chooseFile(true);
            if (f != null) save(f);
        });
        add(file, "Export PNG...", e -> {
            File f = chooseFile(true);
            if (f != null) exportPng(f);
        });
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        add(edit, "Undo", e -> {
            // Undo and redo check first, because UndoManager throws when there is nothing to undo
            // or redo.
            if (app.getUndoManager().canUndo()) app.getUndoManager().undo();
        });
        add(edit, "Redo", e -> {
            if (app.getUndoManager().canRedo()) app.getUndoManager().redo();
        });
        add(edit, "Delete", e -> {
            // The selection is cleared after removal so the canvas keeps no nodes that have left
            // the layer.
            layer().removeNodes(canvas.getSelectedNodes());
            canvas.clearSelection();
        });
        // select() receives the set each command returns, so the duplicates, the new group or the
        // ungrouped children become the selection.
        add(edit, "Duplicate", e -> select(layer().addDuplicateNodes(canvas.getSelectedNodes())));
        add(edit, "Group", e -> select(layer().groupNodes(canvas.getSelectedNodes())));
        add(edit, "Ungroup", e -> select(layer().ungroupNodes(canvas.getSelectedNodes())));
        add(edit, "Raise", e -> layer().raiseNodes(canvas.getSelectedNodes()));
        add(edit, "Lower", e -> layer().lowerNodes(canvas.getSelectedNodes()));
        add(edit, "Split Text into Letters", e -> {
            // Each selected TextNode is swapped for its letters in the current layer, each letter
            // set to the original's y and none of them selected; other nodes are left as they are.
            for (BoxNode node : canvas.getSelectedNodes()) {
                if (node instanceof TextNode) {
                    List<TextNode> letters = ((TextNode) node).splitIntoLetters();
                    for (TextNode letter : letters) {
                        letter.setY(node.getY());
                    }
                    layer().removeNode(node);
                    layer().addAllNodes(letters);
                    canvas.removeSelectedNode(node);
                }
            }
        });
        add(edit, "Use as Document Mask", e -> {
            for (BoxNode node : canvas.getSelectedNodes()) {
                // Tags each selected node with the value "document" under this metadata key, then
                // repaints so the canvas shows the change.
                node.putMetaString("org.joshy.layout.mask", "document");
            }
            canvas.repaint();
        });
        bar.add(edit);

        JMenu insert = new JMenu("Insert");
        add(insert, "Rectangle", e -> insert(new RectNode()));
        add(insert, "Oval", e -> insert(new OvalNode()));
        add(insert, "Text", e -> insert(new TextNode()));
        add(insert, "Image...", e -> {
            File f = chooseFile(false);
            if (f != null) insertImage(f);
        });
        bar.add(insert);

        JMenu tools = new JMenu("Tools");
        ButtonGroup group = new ButtonGroup();
        for (DrawingCanvas.ToolMode mode : DrawingCanvas.ToolMode.values()) {
            // The radio items share a ButtonGroup so just one tool is checked, starting with the
            // canvas's current mode; each listener captures its own loop value of mode.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(TOOL_NAMES[mode.ordinal()], mode == canvas.getToolMode());
            item.addActionListener(e -> canvas.setToolMode(mode));
            group.add(item);
            tools.add(item);
        }
        bar.add(tools);

        JMenu view = new JMenu("View");
        // Zoom doubles or halves with no limit here: 1.0, then 2.0, then 4.0.
        add(view, "Zoom In", e -> canvas.setScale(canvas.getScale() * 2));
        add(view, "Zoom Out", e -> canvas.setScale(canvas.getScale() / 2));
        JCheckBoxMenuItem snap = new JCheckBoxMenuItem("Snap");
        // The snap boxes start unchecked and send their state to the canvas on each click; nothing
        // here reads the canvas's flags back.
        snap.addActionListener(e -> canvas.setSnapCanvas(snap.isSelected()));
        view.add(snap);
        JCheckBoxMenuItem snapGuides = new JCheckBoxMenuItem("Snap to Guides");
        snapGuides.addActionListener(e -> canvas.setSnapToGuides(snapGuides.isSelected()));
        view.add(snapGuides);
        JCheckBoxMenuItem snapBounds = new JCheckBoxMenuItem("Snap to Document Bounds");
        snapBounds.addActionListener(e -> canvas.setSnapToDocumentBounds(snapBounds.isSelected()));
        view.add(snapBounds);
        bar.add(view);

        JMenu page = new JMenu("Page");
        add(page, "Add Page", e -> {
            // The new page is added, then made current, which moves the canvas, layer, property
            // panel and list selection to it through the currentPage listener.
            Page added = new Page();
            canvas.getDoc().addPage(added);
            selectionManager.setCurrentPage(added);
        });
        bar.add(page);
        return bar;
    }

    private static void add(JMenu menu, String name, ActionListener action) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(action);
        menu.add(item);
    }

    private Layer layer() {
        return canvas.getCurrentLayer();
    }

    /** Selects what a command made; a command that made nothing leaves the selection alone. */
    private void select(Set<BoxNode> nodes) {
        if (nodes.isEmpty()) return;
        canvas.clearSelection();
        canvas.addSelectedNodes(nodes);
        canvas.repaint();
    }

    private void insert(BoxNode node) {
        // The new node goes into the current layer and becomes the only selection.
        layer().addNode(node);
        select(Collections.singleton(node));
    }

    void insertImage(File file) {
        ImageNode node = new ImageNode(file.toURI());
        Image img = node.getImage();
        // When the image is available the node takes its pixel size; otherwise it keeps the size
        // ImageNode gives it.
        if (img != null) {
            node.setWidth(img.getWidth(null));
            node.setHeight(img.getHeight(null));
        }
        insert(node);
    }

    private void addGuide(Guide.Orientation orientation, double location) {
        Guide guide = new Guide();
        guide.setOrientation(orientation);
        guide.setLocation(location);
        canvas.addGuide(guide);
        canvas.repaint();
    }

    /** Lists the document's pages and repaints the list when a node on any of them changes. */
    private void refreshPages() {
        // The model is rebuilt from the document; each layer has repaintPages removed before it is
        // added, so however often this runs a layer holds it once, and a node change on any page
        // repaints its preview.
        DefaultListModel<Page> model = (DefaultListModel<Page>) pageList.getModel();
        model.clear();
        for (Page page : canvas.getDoc().getPages()) {
            model.addElement(page);
            for (Layer layer : page.getLayers()) {
                layer.removePropertyChangeListener(repaintPages);
                layer.addPropertyChangeListener(repaintPages);
            }
        }
        // Clearing the model dropped the selection, so the current page is selected again and
        // scrolled into view.
        pageList.setSelectedValue(selectionManager.getCurrentPage(), true);
    }

    private File chooseFile(boolean save) {
        JFileChooser chooser = new JFileChooser();
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Returns null when the dialog is cancelled or closed, which every caller checks.
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    void open(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // A document that decodes becomes current and rebinds everything through the
            // currentDoc listener; on any failure the current document stays and the exception
            // goes to u.p.
            selectionManager.setCurrentDoc(DocUtils.open(in));
        } catch (Exception ex) {
            u.p(ex);
        }
    }

    void save(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            DocUtils.save(out, canvas.getDoc());
        } catch (Exception ex) {
            u.p(ex);
        }
    }

    /** Writes the current page at the current zoom; paintToExport clips it to a document mask. */
    void exportPng(File file) {
        Page page = canvas.getCurrentPage();
        // The image is the page's pixel size times the zoom, rounded up: a 301 by 200 page at
        // scale 1.5 gives 452 by 300. ARGB keeps unpainted areas transparent.
        BufferedImage img = new BufferedImage((int) Math.ceil(page.getWidth().as(Unit.Pixels) * canvas.getScale()),
                (int) Math.ceil(page.getHeight().as(Unit.Pixels) * canvas.getScale()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        canvas.paintToExport(g);
        // The graphics are disposed before the file is written; a write failure goes to u.p and
        // nothing is thrown to the caller.
        g.dispose();
        try {
            ImageIO.write(img, "png", file);
        } catch (Exception ex) {
            u.p(ex);
        }
    }
}
