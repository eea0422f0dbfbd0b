/*
 * Exercises the property palette: its text fields, its lock checkbox, its paint and font dialogs,
 * its alignment and border combos and its shadow sliders. Private widgets are read by field name,
 * and the test checks the selected nodes and what the canvas draws. select() places a node, adds
 * it to the current layer and makes it the only selection, which is what the panel shows. Dialogs
 * opened by palette buttons are found by title among all windows and their controls by a search of
 * the component tree. canvasPixel paints the canvas offscreen so a test can compare colours at
 * document points.
 */
package flush;

import static flush.Fixture.call;
import static flush.Fixture.drag;
import static flush.Fixture.field;
import static flush.Fixture.menu;
import static flush.Fixture.run;
import static flush.Fixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flush.geom.BoxNode;
import flush.geom.RectNode;
import flush.geom.TextNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXFontChooser;
import org.jdesktop.swingx.editors.PaintPicker;
import org.junit.jupiter.api.Test;

import strokebuilder.StrokeBuilderPanel;

class PaletteTest {

    /**
     * Sets the location before the node joins the layer. Clearing first leaves this node as the
     * only selection, and the node is returned with its own type for further calls.
     */
    private static <T extends BoxNode> T select(FlushFrame f, T node, double x, double y) throws Exception {
        run(() -> {
            node.setLocation(new Point2D.Double(x, y));
            f.canvas.getCurrentLayer().addNode(node);
            f.canvas.clearSelection();
            f.canvas.addSelectedNode(node);
        });
        return node;
    }

    /**
     * Polls up to 100 times at 50 ms apart, about five seconds, so a dialog that shows after the
     * triggering call returns is still found. It must be a visible JDialog with exactly this
     * title.
     */
    private static JDialog dialog(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && title.equals(((JDialog) w).getTitle()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * A depth-first search in component order; the first match wins. A non-null text is compared
     * through AbstractButton, so pass a text only when the type is a button class. With a null
     * text, any component of the type matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    void fieldsApplyOnEnterBlankWhenDifferentAndDisabledWhereMissing() throws Exception {
        FlushFrame f = start();
        PropertyPanel p = f.propertyPanel;
        JTextField x = field(p, "xField");
        JTextField y = field(p, "yField");
        JTextField text = field(p, "textField");
        JTextField w = field(p, "wField");
        assertEquals(x.getWidth(), w.getWidth(), 8, "Width is laid out about as wide as X");
        BoxNode a = select(f, new RectNode(), 50, 50);
        BoxNode b = select(f, new RectNode(), 80, 50);
        // Both rectangles are now selected. They share y 50, so Y shows "50.0", but their x values
        // of 50 and 80 differ, so X is blank.
        run(() -> f.canvas.addSelectedNodes(Set.of(a, b)));
        assertEquals("", x.getText());
        assertEquals("50.0", y.getText());
        // No selected node is text, so the text field and the font button are disabled.
        assertFalse(text.isEnabled());
        assertFalse(((JButton) field(p, "fontButton")).isEnabled());
        run(() -> {
            x.setText("75");
            // Posting an action event stands in for pressing Enter, and the value goes to every
            // selected node.
            x.postActionEvent();
        });
        assertEquals(75, a.getX());
        assertEquals(75, b.getX());

        TextNode t = select(f, new TextNode(), 10, 10);
        // Selecting a text node alone enables the text field again.
        assertTrue(text.isEnabled());
        run(() -> {
            text.setText("typed");
            text.postActionEvent();
        });
        assertEquals("typed", t.getText());
    }

    @Test
    void lockedBoundsIgnoreMovesAndResizes() throws Exception {
        FlushFrame f = start();
        BoxNode rect = select(f, new RectNode(), 50, 50);
        // The click locks the only selected node, the rectangle at (50,50).
        run(() -> ((JCheckBox) field(f.propertyPanel, "lockBoundsCheckbox")).doClick());
        assertTrue(rect.isBoundsLocked());
        // This drag starts inside the rectangle and would move it by (30,30), but x must stay at
        // 50.
        drag(f, 0, 100, 100, 130, 130);
        assertEquals(50, rect.getX());
        // This drag starts at (150,150), where x is the rectangle's right edge (50 plus its width
        // of 100), yet the width must not change.
        drag(f, 0, 150, 150, 170, 170);
        assertEquals(100, rect.getWidth());

        JCheckBox box = field(f.propertyPanel, "lockBoundsCheckbox");
        BoxNode free = select(f, new RectNode(), 200, 50);
        assertFalse(box.isSelected());
        run(() -> f.canvas.addSelectedNode(rect));
        // The checkbox is ticked only when every selected node is locked. A locked node mixed with
        // an unlocked one leaves it clear.
        assertFalse(box.isSelected(), "not all locked");
        run(() -> {
            f.canvas.clearSelection();
            f.canvas.addSelectedNode(rect);
        });
        assertTrue(box.isSelected());
        // Selecting alone does not spread the lock to other nodes.
        assertFalse(free.isBoundsLocked());
    }

    @Test
    void paintEditorChangesTheSelectionAndCloseRecordsAnUndo() throws Exception {
        FlushFrame f = start();
        BoxNode rect = select(f, new RectNode(), 50, 50);
        run(() -> ((JButton) field(f.propertyPanel, "bgButton")).doClick());
        JDialog dialog = dialog("Paint Editor");
        // Setting a paint in the open editor applies it to the selected rectangle at once, before
        // the dialog closes.
        run(() -> find(dialog, PaintPicker.class, null).setPaint(Color.RED));
        assertEquals(Color.RED, rect.getBackgroundPaint());
        run(() -> find(dialog, JButton.class, "Close").doClick());
        assertFalse(dialog.isShowing());
        // Closing records the change as one edit. Undo returns the rectangle to light gray, its
        // starting background, and Redo brings back red.
        menu(f, "Edit", "Undo");
        assertEquals(Color.LIGHT_GRAY, rect.getBackgroundPaint());
        menu(f, "Edit", "Redo");
        assertEquals(Color.RED, rect.getBackgroundPaint());

        run(() -> ((JButton) field(f.propertyPanel, "fgButton")).doClick());
        JDialog fg = dialog("Paint Editor");
        // The foreground editor opens with the node's current foreground, which is black.
        assertEquals(Color.BLACK, find(fg, PaintPicker.class, null).getPaint(), "starts from the foreground");
        run(() -> find(fg, JButton.class, "Close").doClick());
    }

    @Test
    void fontChooserChangesTheTextFontAndPreview() throws Exception {
        FlushFrame f = start();
        TextNode text = select(f, new TextNode(), 10, 10);
        Font original = text.getFont();
        run(() -> ((JButton) field(f.propertyPanel, "fontButton")).doClick());
        JDialog dialog = dialog("Fonts");
        JXFontChooser chooser = find(dialog, JXFontChooser.class, null);
        // The first installed font family is used so the test finds a family present on any
        // machine.
        String family = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].getFamily();
        run(() -> ((JList) field(chooser, "fontFamilyList")).setSelectedValue(family, true));
        run(() -> ((JCheckBox) field(chooser, "boldCheckbox")).doClick());
        run(() -> ((JList) field(chooser, "sizeList")).setSelectedValue(48, true));
        assertEquals(family, text.getFont().getFamily());
        assertTrue(text.getFont().isBold());
        assertEquals(48, text.getFont().getSize());
        // The chooser's preview, size field and slider must all follow the font now on the node.
        assertEquals(text.getFont(), ((JTextArea) field(chooser, "previewLabel")).getFont());
        assertEquals("48", ((JTextField) field(chooser, "sizeField")).getText());
        assertEquals(48, ((JSlider) field(chooser, "sizeSlider")).getValue());
        List<Font> realFonts = new ArrayList<Font>();
        // Collects every realFont value the chooser's editing font reports.
        chooser.getEditingFont().addPropertyChangeListener("realFont", e -> realFonts.add((Font) e.getNewValue()));
        run(() -> ((JList) field(chooser, "sizeList")).setSelectedValue(96, true));
        assertEquals(96, text.getFont().getSize());
        // 96 must be within the slider's range, and the size change must reach realFont listeners
        // as well as the node.
        assertEquals(96, ((JSlider) field(chooser, "sizeSlider")).getValue(), "the slider reaches every listed size");
        assertTrue(realFonts.stream().anyMatch(font -> font.getSize() == 96), "a size change reaches realFont listeners");

        run(() -> ((JSlider) field(chooser, "sizeSlider")).setValue(20));
        assertEquals(20, text.getFont().getSize());
        // 20 is set from the slider and applied, but it is not in the size list, so the list
        // selection clears.
        assertTrue(((JList) field(chooser, "sizeList")).isSelectionEmpty(), "20 is not a listed size");

        run(() -> find(dialog, JButton.class, "Close").doClick());
        // One Undo after Close restores the original font, so all the chooser's changes form a
        // single edit.
        menu(f, "Edit", "Undo");
        assertEquals(original, text.getFont());
    }

    @Test
    void alignmentCombosMoveTheText() throws Exception {
        FlushFrame f = start();
        TextNode text = select(f, new TextNode(), 10, 10);
        // Both combos apply their choice straight to the selected text node.
        run(() -> {
            ((JComboBox) field(f.propertyPanel, "halignCombo")).setSelectedItem(TextNode.HorizontalAlign.Center);
            ((JComboBox) field(f.propertyPanel, "valignCombo")).setSelectedItem(TextNode.VerticalAlign.Bottom);
        });
        assertEquals(TextNode.HorizontalAlign.Center, text.getHorizontalAlign());
        assertEquals(TextNode.VerticalAlign.Bottom, text.getVerticalAlign());
    }

    @Test
    void borderComboSetsTheStrokeAndCustomAddsOne() throws Exception {
        FlushFrame f = start();
        BoxNode rect = select(f, new RectNode(), 50, 50);
        JComboBox combo = field(f.propertyPanel, "borderCombo");
        // Entry 2 is a stroke of width 5.
        run(() -> combo.setSelectedIndex(2));
        assertEquals(5f, rect.getStroke().getLineWidth());
        BoxNode other = select(f, new RectNode(), 200, 50);
        // After the selection changes, the combo may still show entry 2, and choosing it again
        // must still apply the stroke to the new node.
        run(() -> combo.setSelectedIndex(2));
        assertEquals(5f, other.getStroke().getLineWidth(), "the entry already shown is set too");

        // invokeLater keeps the test thread free while the Custom Border dialog is open. The last
        // entry opens that dialog instead of being applied, so the node keeps its width of 5.
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(combo.getItemCount() - 1));
        JDialog dialog = dialog("Custom Border");
        assertEquals(5f, other.getStroke().getLineWidth(), "the Custom entry is no stroke");
        StrokeBuilderPanel builder = find(dialog, StrokeBuilderPanel.class, null);
        run(() -> {
            ((JSpinner) field(builder, "widthSpinner")).setValue(7.0);
            ((JTextField) field(builder, "dashField")).setText("4, 2");
            find(dialog, JButton.class, "Close").doClick();
        });
        int count = call(() -> combo.getItemCount());
        // Closing the builder inserts its stroke at index 3, just before the Custom entry, so the
        // combo grows from 4 to 5 items. The new stroke is applied to the selected node and shown
        // as selected, while the unselected rectangle keeps width 5.
        assertEquals(5, count);
        BasicStroke added = (BasicStroke) combo.getItemAt(3);
        assertEquals(7f, added.getLineWidth());
        assertEquals(2f, added.getDashArray()[1]);
        assertSame(added, other.getStroke());
        assertSame(added, combo.getSelectedItem());
        assertEquals(5f, rect.getStroke().getLineWidth());
    }

    @Test
    void shadowControlsChangeTheSelectionsShadowDrawnOnTheCanvas() throws Exception {
        FlushFrame f = start();
        BoxNode rect = select(f, new RectNode(), 50, 50);
        PropertyPanel p = f.propertyPanel;
        // x 153 lies just right of the rectangle's edge at 150, which is 50 plus its width of 100.
        // Before the shadow, its blue channel reads 0xff.
        int before = call(() -> canvasPixel(f, 153, 100));
        run(() -> {
            ((JCheckBox) field(p, "shadowEnabled")).doClick();
            ((JSlider) field(p, "shadowDepth")).setValue(10);
            ((JSlider) field(p, "shadowAngle")).setValue(90);
            ((JSlider) field(p, "shadowOpacity")).setValue(51);
            ((JSlider) field(p, "shadowOffset")).setValue(30);
        });
        assertTrue(rect.getShadow().isVisible());
        assertEquals(10f, rect.getShadow().getWidth());
        assertEquals(Math.PI / 2, rect.getShadow().getAngle(), 0.01);
        assertEquals(0.2f, rect.getShadow().getAlpha(), 0.001);
        assertEquals(3f, rect.getShadow().getOffset());
        // The value labels show each number with a leading space: " 10.0", " 90" and " 3.0".
        assertEquals(" 10.0", ((JLabel) field(p, "shadowDepthValue")).getText());
        assertEquals(" 90", ((JLabel) field(p, "shadowAngleValue")).getText());
        assertEquals(" 3.0", ((JLabel) field(p, "shadowOffsetValue")).getText());
        int after = call(() -> canvasPixel(f, 153, 100));
        assertEquals(0xff, before & 0xff);
        assertNotEquals(before, after);

        // The new rectangle keeps its own default shadow, which is hidden and has width 3.
        BoxNode plain = select(f, new RectNode(), 200, 50);
        run(() -> {
            f.canvas.clearSelection();
            f.canvas.addSelectedNode(rect);
        });
        // Selecting rect again loads its values into the sliders but must not write the previous
        // node's values onto either node.
        assertFalse(plain.getShadow().isVisible(), "selecting leaves each shadow as it was");
        assertEquals(3f, plain.getShadow().getWidth());
        assertEquals(10f, rect.getShadow().getWidth());
        assertEquals(0.2f, rect.getShadow().getAlpha(), 0.001);
        assertEquals(3f, rect.getShadow().getOffset());
    }

    /** The colour the canvas paints at a document point. */
    static int canvasPixel(FlushFrame f, double x, double y) {
        // The image has no alpha channel, so every pixel reads as an opaque colour. Tests call
        // this through call() so the canvas is painted on the event thread.
        BufferedImage img = new BufferedImage(f.canvas.getWidth(), f.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        f.canvas.paint(g);
        g.dispose();
        // The document point is mapped through the canvas transform to a canvas pixel, and the
        // cast truncates any fraction.
        Point2D p = Fixture.screen(f, x, y);
        return img.getRGB((int) p.getX(), (int) p.getY());
    }
}
