/*
 * Tests that DocUtils.save followed by DocUtils.open rebuilds a DesignerDoc. The first test checks
 * pages, layers, every node kind and their properties; the second checks that the nodes of an
 * opened layer still report their property changes to that layer. Both go through an in-memory
 * save and open, with no file on disk, except for the image the ImageNode points to.
 */
package flush.doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flush.geom.BoxNode;
import flush.geom.GroupNode;
import flush.geom.ImageNode;
import flush.geom.LengthUnit;
import flush.geom.OvalNode;
import flush.geom.PathNode;
import flush.geom.PathNode.BezierPoint;
import flush.geom.RectNode;
import flush.geom.TextNode;
import flush.geom.Unit;
import flush.geom.UnitInsets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocUtilsTest {

    /**
     * Saves the document into a byte array and opens a new document from those same bytes.
     */
    private static DesignerDoc roundTrip(DesignerDoc doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DocUtils.save(out, doc);
        return DocUtils.open(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void savesAndOpensEveryPageLayerAndNodeKind(@TempDir Path dir) throws Exception {
        // The expected counts of two pages, and of two layers on the added page, assume a new
        // document holds one page and a new page holds one layer.
        DesignerDoc doc = new DesignerDoc();
        Page second = new Page();
        second.setShortName("cover");
        second.setWidth(new LengthUnit(Unit.Inches, 8.5f));
        second.setHeight(new LengthUnit(Unit.Centimeters, 29.7f));
        // The fourth value is the right margin, as the assertion of 4 on getRight shows, following
        // java.awt.Insets' top, left, bottom, right order.
        second.setMargins(new UnitInsets(Unit.Points, 1, 2, 3, 4));
        second.addLayer(new Layer());
        doc.addPage(second);
        Layer layer = doc.getPage(0).getLayer(0);

        RectNode rect = new RectNode();
        // Fractional bounds make the equality check detect any precision lost in the saved
        // numbers.
        rect.setBounds(new java.awt.geom.Rectangle2D.Double(10.25, 20.5, 30.75, 40.125));
        rect.setBackgroundPaint(new GradientPaint(0, 0, Color.RED, 10, 5, Color.BLUE));
        // One paint is an AWT GradientPaint and the other a Batik LinearGradientPaint, so both
        // gradient kinds must survive the round trip.
        rect.setForegroundPaint(new LinearGradientPaint(new Point2D.Float(0, 0), new Point2D.Float(9, 9),
                new float[] {0, 1}, new Color[] {Color.GREEN, Color.YELLOW}));
        // A dashed stroke with non-default cap and join; after opening it is compared with the
        // original by equality.
        rect.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10, new float[] {5, 2}, 0));
        rect.setRotationAngle(0.5);
        rect.setRotationPoint(new Point2D.Double(3.5, 4.5));
        rect.putMetaString("org.joshy.layout.mask", "document");
        rect.getShadow().setVisible(true);
        rect.getShadow().setWidth(7);
        rect.getShadow().setOffset(2.5f);
        rect.getShadow().setColor(Color.MAGENTA);
        rect.setBoundsLocked(true);
        layer.addNode(rect);

        // The embedded newline checks that multi-line text is restored unchanged.
        TextNode text = new TextNode("Hello\nthere");
        text.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 31));
        text.setHorizontalAlign(TextNode.HorizontalAlign.Right);
        text.setVerticalAlign(TextNode.VerticalAlign.Bottom);
        layer.addNode(text);

        File png = dir.resolve("pic.png").toFile();
        // A blank 7 × 3 PNG is written to the temporary directory; the image node refers to it by
        // URI, and the width of 7 asserted later shows that the opened node reloads the file.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        layer.addNode(new ImageNode(png.toURI()));

        PathNode path = new PathNode();
        path.setLocation(new Point2D.Double(5, 6));
        path.addPoint(new BezierPoint(new Point2D.Double(0, 0)));
        // The middle point carries both control points, which are checked after opening, along
        // with its Curved type.
        BezierPoint curved = new BezierPoint(new Point2D.Double(50, 10), new Point2D.Double(40, 0), new Point2D.Double(60, 20));
        curved.setType(BezierPoint.Type.Curved);
        path.addPoint(curved);
        path.addPoint(new BezierPoint(new Point2D.Double(20, 40)));
        path.closePath();
        layer.addNode(path);

        GroupNode group = new GroupNode();
        // A group nested inside another, holding an oval moved to x = 200, checks that inner
        // groups keep their own bounds.
        GroupNode inner = new GroupNode();
        OvalNode oval = new OvalNode();
        oval.setX(200);
        inner.addNode(oval);
        group.addNode(inner);
        group.addNode(new RectNode());
        layer.addNode(group);

        DesignerDoc back = roundTrip(doc);

        assertEquals(2, back.getPages().size());
        Page page = back.getPage(1);
        assertEquals("cover", page.getShortName());
        // The toString form shows that both the amount and the unit come back unchanged.
        assertEquals("LengthUnit: (8.5,Inches)", page.getWidth().toString());
        assertEquals("LengthUnit: (29.7,Centimeters)", page.getHeight().toString());
        assertEquals(Unit.Points, page.getMargins().getTop().getUnit());
        assertEquals(4f, page.getMargins().getRight().getAmount());
        assertEquals(2, page.getLayers().size());

        List<BoxNode> nodes = back.getPage(0).getLayer(0).getNodes();
        // Nodes come back in the order they were added, so the indexes below line up with the
        // rect, text, image, path and group.
        assertEquals(5, nodes.size());
        RectNode r = (RectNode) nodes.get(0);
        assertEquals(rect.getBounds(), r.getBounds());
        assertTrue(r.isBoundsLocked());
        GradientPaint gp = (GradientPaint) r.getBackgroundPaint();
        assertEquals(Color.BLUE, gp.getColor2());
        assertEquals(10, gp.getPoint2().getX());
        assertArrayEquals(new Color[] {Color.GREEN, Color.YELLOW}, ((LinearGradientPaint) r.getForegroundPaint()).getColors());
        assertEquals(rect.getStroke(), r.getStroke());
        assertEquals(0.5, r.getRotationAngle());
        assertEquals(new Point2D.Double(3.5, 4.5), r.getRotationPoint());
        assertEquals("document", r.getMetaString("org.joshy.layout.mask"));
        assertTrue(r.getShadow().isVisible());
        assertEquals(7f, r.getShadow().getWidth());
        assertEquals(2.5f, r.getShadow().getOffset());
        assertEquals(Color.MAGENTA, r.getShadow().getColor());

        TextNode t = (TextNode) nodes.get(1);
        assertEquals("Hello\nthere", t.getText());
        assertEquals(text.getFont(), t.getFont());
        assertEquals(TextNode.HorizontalAlign.Right, t.getHorizontalAlign());
        assertEquals(TextNode.VerticalAlign.Bottom, t.getVerticalAlign());
        assertEquals(text.getBounds(), t.getBounds());

        ImageNode image = (ImageNode) nodes.get(2);
        assertEquals(png.toURI(), image.getUri());
        assertEquals(7, image.getImage().getWidth(null));

        PathNode p = (PathNode) nodes.get(3);
        assertTrue(p.isClosed());
        // The path's location of (5, 6) is restored, checked here through x.
        assertEquals(5, p.getX());
        assertEquals(3, p.getPoints().size());
        BezierPoint c = p.getPoints().get(1);
        assertEquals(BezierPoint.Type.Curved, c.getType());
        assertEquals(new Point2D.Double(50, 10), new Point2D.Double(c.getX(), c.getY()));
        assertEquals(new Point2D.Double(40, 0), c.cp1);
        assertEquals(new Point2D.Double(60, 20), c.cp2);
        assertEquals(path.getBounds(), p.getBounds());

        GroupNode g = (GroupNode) nodes.get(4);
        assertEquals(2, g.getNodes().size());
        assertEquals(group.getBounds(), g.getBounds());
        assertEquals(oval.getBounds(), ((GroupNode) g.getNodes().get(0)).getBounds(), "a nested group keeps its own bounds");
    }

    @Test
    void openedLayersForwardTheirNodesChanges() {
        DesignerDoc doc = new DesignerDoc();
        doc.getPage(0).getLayer(0).addNode(new RectNode());
        GroupNode group = new GroupNode();
        group.addNode(new OvalNode());
        doc.getPage(0).getLayer(0).addNode(group);
        // Listeners are attached only to the opened copy, so the events come from the layer as the
        // loader rebuilt it.
        Layer layer = roundTrip(doc).getPage(0).getLayer(0);
        List<String> changes = new ArrayList<String>();
        layer.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));

        // Moving a top-level node must reach the layer as a single "x" event.
        layer.getNodes().get(0).setX(99);
        assertEquals(List.of("x"), changes);
        // Moving the group by (0, 5) must add exactly one "y" event and no "x" event, or the list
        // would differ.
        layer.getNodes().get(1).translate(0, 5);
        assertEquals(List.of("x", "y"), changes, "a group's children are passed on too");
    }
}
