/*
 * Drives the main window through its menus, canvas, rulers, page list and timeline, and checks the
 * effect on the document, the selection and the undo history. Each test begins with start(), which
 * reuses one shared window and resets only its document, tool, zoom and undo history. Any other
 * state a test changes, such as guides, snapping or the split angle, is put back by that test so
 * later tests see the same window. Menu commands are found by their visible text, so renaming a
 * menu item breaks these tests.
 */
package flush;

import static flush.Fixture.call;
import static flush.Fixture.drag;
import static flush.Fixture.menu;
import static flush.Fixture.mouse;
import static flush.Fixture.run;
import static flush.Fixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flush.canvas.DrawingCanvas.ToolMode;
import flush.canvas.Guide;
import flush.doc.DesignerDoc;
import flush.doc.Layer;
import flush.doc.Page;
import flush.geom.BoxNode;
import flush.geom.GroupNode;
import flush.geom.ImageNode;
import flush.geom.OvalNode;
import flush.geom.PathNode;
import flush.geom.PathNode.BezierPoint;
import flush.geom.RectNode;
import flush.geom.TextNode;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.TimingTarget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameTest {

    /**
     * The Insert commands and the nodes a test builds by hand both go into this layer.
     */
    private static Layer layer(FlushFrame f) {
        return f.canvas.getCurrentLayer();
    }

    /**
     * Relies on each Insert command appending its new node at the end of the current layer's list,
     * so the last node is the one just made.
     */
    private static BoxNode insert(FlushFrame f, String kind) throws Exception {
        menu(f, "Insert", kind);
        List<BoxNode> nodes = layer(f).getNodes();
        return nodes.get(nodes.size() - 1);
    }

    @Test
    void startShowsPageOneCentredWithThePaletteOwnedByTheWindow() throws Exception {
        FlushFrame f = start();
        assertTrue(f.isShowing());
        assertSame(f.canvas.getDoc().getPage(0), f.canvas.getCurrentPage());
        assertEquals(1.0, f.canvas.getScale());
        // Both offsets being positive means the page is drawn away from the canvas's top-left
        // corner at 100% zoom.
        assertTrue(f.canvas.getOffsetX() > 0 && f.canvas.getOffsetY() > 0);
        // The property panel sits in its own dialog, and walking up from the panel finds that
        // window.
        JDialog palette = (JDialog) SwingUtilities.getWindowAncestor(f.propertyPanel);
        assertSame(f, palette.getOwner());
        assertTrue(palette.isShowing());
    }

    @Test
    void moveIsUndoneAndRedoneFromTheEditMenu() throws Exception {
        FlushFrame f = start();
        BoxNode rect = insert(f, "Rectangle");
        // The press at (100,100) lands on the new rectangle, which starts at (50,50). The net drag
        // is (130-100, 110-100) = (30,10), which moves it to (80,60). The intermediate point at
        // (120,105) only checks that the steps add up rather than stack.
        drag(f, 0, 100, 100, 120, 105, 130, 110);
        assertEquals(80, rect.getX());
        assertEquals(60, rect.getY());
        // One Undo puts the rectangle back at (50,50), so the whole drag must be recorded as a
        // single edit.
        menu(f, "Edit", "Undo");
        assertEquals(50, rect.getX());
        assertEquals(50, rect.getY());
        menu(f, "Edit", "Redo");
        assertEquals(80, rect.getX());
        assertEquals(60, rect.getY());
    }

    @Test
    void fileCommandsSaveOpenAndExportClippedToTheMask(@TempDir Path dir) throws Exception {
        FlushFrame f = start();
        insert(f, "Rectangle");
        // The rectangle just inserted is still selected, so it becomes the mask that clips the
        // export.
        menu(f, "Edit", "Use as Document Mask");
        BoxNode other = insert(f, "Oval");
        // The oval spans x 100 to 220, so part of it falls outside the mask.
        run(() -> other.setBounds(new java.awt.geom.Rectangle2D.Double(100, 60, 120, 80)));
        GroupNode group = new GroupNode();
        run(() -> {
            group.addNode(new RectNode());
            group.getNodes().get(0).setBounds(new java.awt.geom.Rectangle2D.Double(60, 120, 20, 20));
            layer(f).addNode(group);
        });
        // The click selects the oval, so the export below must leave its selection handles out.
        Fixture.click(f, 160, 100, 0);
        File xml = dir.resolve("doc.xml").toFile();
        File png = dir.resolve("page.png").toFile();
        run(() -> f.save(xml));
        run(() -> f.exportPng(png));

        BufferedImage img = ImageIO.read(png);
        assertEquals(300, img.getWidth());
        assertEquals(200, img.getHeight());
        // The unsigned shift by 24 keeps only the alpha byte. Nonzero alpha means something was
        // painted at x=130, while x=180 lies in the oval beyond the mask and must stay
        // transparent.
        assertNotEquals(0, img.getRGB(130, 100) >>> 24, "oval inside the mask");
        assertEquals(0, img.getRGB(180, 100) >>> 24, "oval outside the mask is clipped");
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                Color c = new Color(img.getRGB(x, y), true);
                // A pixel whose red exceeds its green by more than 100 is taken as handle colour.
                // None may appear anywhere in the image.
                assertFalse(c.getRed() > c.getGreen() + 100, "no selection handle is exported");
            }
        }

        // An empty document replaces the current one first, so any nodes found afterwards can only
        // have come from the file.
        run(() -> f.selectionManager.setCurrentDoc(new DesignerDoc()));
        run(() -> f.open(xml));
        List<BoxNode> nodes = layer(f).getNodes();
        // The three nodes are the mask rectangle, the oval and the group, in the order they were
        // added.
        assertEquals(3, nodes.size());
        assertTrue(f.canvas.isDocumentMask(nodes.get(0)));
        assertEquals(other.getBounds(), nodes.get(1).getBounds());
        // Opening must hand the loaded document to both the selection manager and the canvas.
        assertSame(f.selectionManager.getCurrentDoc(), f.canvas.getDoc());
    }

    @Test
    void editCommandsArrangeTheSelection() throws Exception {
        FlushFrame f = start();
        BoxNode a = insert(f, "Rectangle");
        BoxNode b = insert(f, "Oval");
        // Each Insert leaves only its own node selected, so only b is selected before this line.
        // Adding a makes Group take both nodes.
        run(() -> f.canvas.addSelectedNode(a));
        menu(f, "Edit", "Group");
        assertEquals(1, layer(f).getNodes().size());
        GroupNode group = (GroupNode) layer(f).getNodes().get(0);
        // The group replaces both nodes in the layer and becomes the only selection.
        assertEquals(List.of(group), new ArrayList<BoxNode>(f.canvas.getSelectedNodes()));
        menu(f, "Edit", "Ungroup");
        assertEquals(2, layer(f).getNodes().size());
        assertEquals(2, f.canvas.getSelectedNodes().size());

        // b sits at index 1, after a. Lower moves it to index 0 and Raise moves it back to 1.
        run(() -> f.canvas.setSelectedNodes(List.of(b)));
        menu(f, "Edit", "Lower");
        assertSame(b, layer(f).getNodes().get(0));
        menu(f, "Edit", "Raise");
        assertSame(b, layer(f).getNodes().get(1));

        // The copy is appended at index 2 and becomes the only selection, so the shadow and mask
        // changes below apply to it alone.
        menu(f, "Edit", "Duplicate");
        assertEquals(3, layer(f).getNodes().size());
        BoxNode copy = layer(f).getNodes().get(2);
        assertTrue(copy instanceof OvalNode && copy != b);
        assertEquals(List.of(copy), new ArrayList<BoxNode>(f.canvas.getSelectedNodes()));
        run(() -> ((JCheckBox) Fixture.field(f.propertyPanel, "shadowEnabled")).doClick());
        menu(f, "Edit", "Use as Document Mask");
        assertTrue(copy.getShadow().isVisible() && f.canvas.isDocumentMask(copy));
        // The original must not gain the shadow or the mask flag, which shows the copy does not
        // share those objects with it.
        assertFalse(b.getShadow().isVisible() || f.canvas.isDocumentMask(b), "the copy has its own shadow and metadata");
        menu(f, "Edit", "Delete");
        assertEquals(2, layer(f).getNodes().size());
        assertTrue(f.canvas.getSelectedNodes().isEmpty());
        // Delete has already emptied the selection, so this second Delete must change nothing.
        menu(f, "Edit", "Delete");
        assertEquals(2, layer(f).getNodes().size(), "no selection, nothing deleted");

        PathNode path = new PathNode();
        run(() -> {
            path.addPoint(new BezierPoint(new Point2D.Double(0, 0)));
            path.addPoint(new BezierPoint(new Point2D.Double(40, 0)));
            layer(f).addNode(path);
            // The selection is empty after the deletes, so the path is the only node Duplicate
            // sees. Its copy lands at index 3, after the two remaining nodes and the path.
            f.canvas.addSelectedNode(path);
        });
        menu(f, "Edit", "Duplicate");
        PathNode pathCopy = (PathNode) layer(f).getNodes().get(3);
        // The copy's second point moves by (5,5). The original anchor and its cp1 handle must both
        // stay at (40,0), so the copy must hold its own point objects.
        run(() -> pathCopy.getPoints().get(1).translate(5, 5));
        assertEquals(new Point2D.Double(40, 0), path.getPoints().get(1));
        assertEquals(new Point2D.Double(40, 0), path.getPoints().get(1).cp1, "the copy has its own points and handles");
    }

    @Test
    void splitTextIntoLettersPutsTheLettersOnTheTextsRow() throws Exception {
        FlushFrame f = start();
        TextNode text = (TextNode) insert(f, "Text");
        run(() -> {
            // The layer starts empty, so after the split it holds only the three letter nodes for
            // "a", "b" and "c".
            text.setText("abc");
            text.setY(70);
        });
        menu(f, "Edit", "Split Text into Letters");
        List<BoxNode> nodes = layer(f).getNodes();
        assertEquals(3, nodes.size());
        assertFalse(nodes.contains(text));
        assertEquals("b", ((TextNode) nodes.get(1)).getText());
        assertEquals(70, nodes.get(2).getY());
        // The letters sit edge to edge: each letter's x equals the previous letter's x plus its
        // width, within 0.001.
        assertEquals(nodes.get(0).getX() + nodes.get(0).getWidth(), nodes.get(1).getX(), 0.001);
    }

    @Test
    void insertCommandsAddTheNodeSelected(@TempDir Path dir) throws Exception {
        FlushFrame f = start();
        assertTrue(insert(f, "Rectangle") instanceof RectNode);
        assertTrue(insert(f, "Oval") instanceof OvalNode);
        BoxNode text = insert(f, "Text");
        assertTrue(text instanceof TextNode);
        // Three Inserts in a row leave only the last node selected.
        assertEquals(List.of(text), new ArrayList<BoxNode>(f.canvas.getSelectedNodes()));
        File png = dir.resolve("pic.png").toFile();
        // A 40 by 30 image is written to disk, and inserting it must produce a node of exactly
        // that pixel size at index 3.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        run(() -> f.insertImage(png));
        ImageNode image = (ImageNode) layer(f).getNodes().get(3);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        assertTrue(f.canvas.getSelectedNodes().contains(image));
    }

    @Test
    void toolsMenuSetsEachToolMode() throws Exception {
        FlushFrame f = start();
        // These names are indexed by each mode's ordinal, so they must follow the enum's
        // declaration order. A mode added without a name here makes the loop fail with an index
        // out of range.
        String[] names = {"Selection", "Transform", "Pen", "Add Point", "Remove Point", "Convert Point", "Move Point"};
        for (ToolMode mode : ToolMode.values()) {
            menu(f, "Tools", names[mode.ordinal()]);
            assertEquals(mode, f.canvas.getToolMode());
        }
    }

    @Test
    void viewCommandsZoomAndSwitchSnapping() throws Exception {
        FlushFrame f = start();
        menu(f, "View", "Zoom In");
        // Zoom In doubles the scale from 1.0 to 2.0, and the horizontal ruler must follow both the
        // scale and the canvas's new width.
        assertEquals(2.0, f.canvas.getScale());
        assertEquals(2.0, f.horizontalRuler.getScale());
        assertEquals(f.canvas.getPreferredSize().width, f.horizontalRuler.getPreferredSize().width);
        menu(f, "View", "Zoom Out");
        assertEquals(1.0, f.canvas.getScale());
        // The snap items toggle. The test expects all three to be off when it starts, turns them
        // on here and turns them off again below, leaving the shared window as it found it.
        menu(f, "View", "Snap");
        menu(f, "View", "Snap to Guides");
        menu(f, "View", "Snap to Document Bounds");
        assertTrue(f.canvas.isSnapCanvas() && f.canvas.isSnapToGuides() && f.canvas.isSnapToDocumentBounds());
        menu(f, "View", "Snap");
        menu(f, "View", "Snap to Guides");
        menu(f, "View", "Snap to Document Bounds");
        assertFalse(f.canvas.isSnapCanvas() || f.canvas.isSnapToGuides() || f.canvas.isSnapToDocumentBounds());
    }

    @Test
    void addedPageIsShownAndThePageListSwitchesPages() throws Exception {
        FlushFrame f = start();
        Page first = f.canvas.getCurrentPage();
        menu(f, "Page", "Add Page");
        // The added page becomes page 1, is shown on the canvas and is selected in the page list.
        Page added = f.canvas.getDoc().getPage(1);
        assertSame(added, f.canvas.getCurrentPage());
        assertEquals(2, f.pageList.getModel().getSize());
        assertSame(added, f.pageList.getSelectedValue());
        run(() -> f.pageList.setSelectedIndex(0));
        assertSame(first, f.canvas.getCurrentPage());
        // Choosing page 0 in the list must also point the property panel's private layer at that
        // page's first layer.
        assertSame(first.getLayer(0), Fixture.field(f.propertyPanel, "layer"));
    }

    @Test
    void rulerPressesAddGuidesInDocumentCoordinates() throws Exception {
        FlushFrame f = start();
        // This is the canvas's own list of guides, so clearing it in the finally block removes the
        // guides from the shared window.
        List<Guide> guides = Fixture.field(f.canvas, "guides");
        double x = f.canvas.getOffsetX() + 40;
        double y = f.canvas.getOffsetY() + 25;
        // A press on the horizontal ruler at the canvas offset plus 40 adds a vertical guide at
        // document x 40, within one pixel. The vertical ruler likewise adds a horizontal guide at
        // y 25.
        mouse(f.horizontalRuler, MouseEvent.MOUSE_PRESSED, x, 5, 0, 1);
        mouse(f.verticalRuler, MouseEvent.MOUSE_PRESSED, 5, y, 0, 1);
        try {
            assertEquals(Guide.Orientation.Vertical, guides.get(0).getOrientation());
            assertEquals(40, guides.get(0).getLocation(), 1);
            assertEquals(Guide.Orientation.Horizontal, guides.get(1).getOrientation());
            assertEquals(25, guides.get(1).getLocation(), 1);
            run(() -> f.canvas.setScale(0.5));
            // At half scale, two points on the same guide far apart must paint the same colour,
            // which shows each guide is drawn along the page's full length.
            assertEquals(call(() -> PaletteTest.canvasPixel(f, 40, 50)), call(() -> PaletteTest.canvasPixel(f, 40, 150)));
            assertEquals(call(() -> PaletteTest.canvasPixel(f, 60, 25)), call(() -> PaletteTest.canvasPixel(f, 250, 25)), "guides run the page's length");
            run(() -> f.canvas.setScale(1.0));
            // A move at canvas pixel (123,45) at 100% zoom must show up unchanged as each ruler's
            // cursor mark.
            mouse(f.canvas, MouseEvent.MOUSE_MOVED, 123, 45, 0, 0);
            assertEquals(123, f.horizontalRuler.getMouseCursor().x);
            assertEquals(45, f.verticalRuler.getMouseCursor().y);
        } finally {
            guides.clear();
        }
    }

    @Test
    void timelinePlayheadReachesTheAnimatorAndTheSliderSplitsTheCanvas() throws Exception {
        FlushFrame f = start();
        List<Float> times = new ArrayList<Float>();
        TimingTarget target = new TimingTarget() {
            // Records every fraction the animator passes to its targets.
            public void timingEvent(float fraction) {
                times.add(fraction);
            }

            public void begin() {
            }

            public void end() {
            }

            public void repeat() {
            }
        };
        f.animator.addTarget(target);
        int width = call(() -> f.timeline.getWidth());
        // A drag at a quarter of the timeline's width must drive the animator to fraction 0.25,
        // within 0.01.
        mouse(f.timeline, MouseEvent.MOUSE_DRAGGED, width / 4.0, 10, MouseEvent.BUTTON1_DOWN_MASK, 1);
        // The target is removed before asserting, so the shared animator does not keep feeding
        // this test's list.
        f.animator.removeTarget(target);
        assertEquals(0.25f, times.get(times.size() - 1), 0.01f);

        // Moving the split slider to 40 must set the canvas's split angle and also mark the
        // horizontal ruler for repainting.
        boolean repainted = Fixture.repainted(f.horizontalRuler, () -> f.splitSlider.setValue(40));
        assertEquals(40, f.canvas.getSplitAngle());
        assertTrue(repainted, "the ruler is repainted for the new centring");
        // The slider goes back to 0 so later tests on the shared window see no split.
        run(() -> f.splitSlider.setValue(0));
    }
}
