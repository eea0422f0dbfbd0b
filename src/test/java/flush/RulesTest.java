/*
 * Checks drawing and input rules of the editor, partly through a frame opened by Fixture.start and
 * partly on standalone objects: the Multiplier's number conversion, keyframe snapping and marks in
 * the timeline, the rotation point the Transform tool draws, vertical text alignment, page
 * centring on the canvas and the horizontal ruler's mouse indicator. Frame tests drive the frame
 * with mouse and menu events sent through Fixture, then compare pixels painted into images.
 */
package flush;

import static flush.Fixture.call;
import static flush.Fixture.click;
import static flush.Fixture.menu;
import static flush.Fixture.mouse;
import static flush.Fixture.run;
import static flush.Fixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flush.canvas.DrawingCanvas;
import flush.geom.LengthUnit;
import flush.geom.RectNode;
import flush.geom.TextNode;
import flush.geom.Unit;
import flush.util.Multiplier;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void multiplierTruncatesToTheSliderAndDividesBack() {
        Multiplier alpha = new Multiplier(Float.class, 255.0, Integer.class);
        // 0.5 × 255 is 127.5, and the expected 127 shows the fraction is cut off rather than
        // rounded.
        assertEquals(127, alpha.sourceToTarget(0.5f));
        // Going back divides by the multiplier: 51 / 255 gives 0.2 as a Float.
        assertEquals(0.2f, alpha.targetToSource(51));
        Multiplier angle = new Multiplier(Double.class, 100.0, Integer.class);
        // -0.257 × 100 is -25.7; the expected -25 shows truncation goes toward zero, not down to
        // -26.
        assertEquals(-25, angle.sourceToTarget(-0.257));
        assertEquals(0.25, angle.targetToSource(25));
        // A String source with a Long target has no conversion, so both directions yield null
        // instead of throwing.
        Multiplier unsupported = new Multiplier(String.class, 2.0, Long.class);
        assertNull(unsupported.sourceToTarget("1"));
        assertNull(unsupported.targetToSource(1L));
    }

    @Test
    void timelinePlayheadSnapsWithinFivePixelsOfAKeyframe() throws Exception {
        FlushFrame f = start();
        int width = call(() -> f.timeline.getWidth());
        // Four pixels short of the right edge lies within five pixels of the keyframe at 1.0, so
        // the playhead snaps onto it.
        mouse(f.timeline, MouseEvent.MOUSE_DRAGGED, width - 4, 10, MouseEvent.BUTTON1_DOWN_MASK, 1);
        assertEquals(1f, f.timeline.getPlayhead());
        // Six pixels from the keyframe at 0 is outside the snap distance, so the playhead stays at
        // 6 / width.
        mouse(f.timeline, MouseEvent.MOUSE_DRAGGED, 6, 10, MouseEvent.BUTTON1_DOWN_MASK, 1);
        assertEquals(6f / width, f.timeline.getPlayhead(), 1e-6);
        // At four pixels from 0 the snap applies again.
        mouse(f.timeline, MouseEvent.MOUSE_DRAGGED, 4, 10, MouseEvent.BUTTON1_DOWN_MASK, 1);
        assertEquals(0f, f.timeline.getPlayhead());

        // The timeline is painted into an offscreen image, so its pixels can be read back.
        BufferedImage img = new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB);
        run(() -> {
            Graphics2D g = img.createGraphics();
            f.timeline.paint(g);
            g.dispose();
        });
        // Row 1 of column 0 is expected to hold the dark gray mark of the keyframe at 0.
        assertEquals(Color.DARK_GRAY.getRGB(), img.getRGB(0, 1));
        assertEquals(Color.DARK_GRAY.getRGB(), img.getRGB(width - 1, 1), "the keyframe at 1.0 is in the last column");
    }

    /** Slip: the Transform tool never registered itself to draw the rotation point. */
    @Test
    void transformToolDrawsTheRotationPoint() throws Exception {
        FlushFrame f = start();
        // A node placed under the sampled point makes the rotation point visible against the
        // node's fill.
        run(() -> f.canvas.getCurrentLayer().addNode(new RectNode()));
        // The pixel at (105, 100) is read before any Transform drawing, as the baseline.
        int plain = call(() -> PaletteTest.canvasPixel(f, 105, 100));
        assertTrue(Fixture.repainted(f.canvas, () -> f.canvas.setToolMode(DrawingCanvas.ToolMode.Transform)),
                "choosing the tool repaints the canvas");
        // The pixel is read after choosing the tool from the menu, and again after switching back
        // to Selection.
        menu(f, "Tools", "Transform");
        int drawn = call(() -> PaletteTest.canvasPixel(f, 105, 100));
        menu(f, "Tools", "Selection");
        int cleared = call(() -> PaletteTest.canvasPixel(f, 105, 100));
        // Only the lowest byte, the blue channel, is compared; the circle must lower it by more
        // than 16.
        assertTrue((drawn & 0xff) < (plain & 0xff) - 16, "rotation point circle darkens the node");
        // Returning to Selection must restore the baseline pixel exactly.
        assertEquals(plain, cleared);
    }

    /**
     * Draws a default TextNode with the given alignment into a transparent 200 × 100 image and
     * returns the first row, scanning from the top, that holds any pixel with nonzero alpha.
     */
    private static int topInkRow(TextNode.VerticalAlign align) {
        TextNode text = new TextNode();
        text.setVerticalAlign(align);
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        text.fillText(g);
        g.dispose();
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (img.getRGB(x, y) >>> 24 != 0) return y;
            }
        }
        // -1 means no ink was found anywhere in the image.
        return -1;
    }

    /** Slip: the vertical alignment the palette sets was ignored when drawing. */
    @Test
    void textStartsLowerByTheFreeHeightOrHalfOfIt() {
        int top = topInkRow(TextNode.VerticalAlign.Top);
        int center = topInkRow(TextNode.VerticalAlign.Center);
        int bottom = topInkRow(TextNode.VerticalAlign.Bottom);
        // Top-aligned text starts near the top of the image.
        assertTrue(top < 10);
        // Bottom alignment must push the text down by more than 30 rows.
        assertTrue(bottom > top + 30);
        // Center alignment must land within two rows of the midpoint; for example, top 2 and
        // bottom 52 require center between 25 and 29.
        assertEquals((top + bottom) / 2.0, center, 2);
    }

    /** Slip: an axis that does not fit was offset too, pushing the page off the left edge. */
    @Test
    void onlyTheAxisThatFitsIsCentred() throws Exception {
        FlushFrame f = start();
        run(() -> {
            // A 2000-pixel page at scale 1 is meant to be wider than the canvas, so the horizontal
            // axis does not fit.
            f.canvas.getCurrentPage().setWidth(new LengthUnit(Unit.Pixels, 2000));
            f.canvas.setScale(1.0);
        });
        // The axis that does not fit keeps offset 0, while the vertical axis, which fits, is still
        // centred.
        assertEquals(0, f.canvas.getOffsetX());
        assertTrue(f.canvas.getOffsetY() > 0);
    }

    /** Slip: the ruler's mouse indicator stood away from the mouse by the centring offset less 20. */
    @Test
    void rulerIndicatorStandsUnderTheMouse() throws Exception {
        FlushFrame f = start();
        click(f, 10, 10, 0);
        // The mouse moves to x = 150 on the canvas; the indicator is expected in that same column
        // of the ruler.
        mouse(f.canvas, MouseEvent.MOUSE_MOVED, 150, 40, 0, 0);
        // An offset above 100 guarantees that an indicator misplaced by the centring offset would
        // fall well away from column 150.
        assertTrue(f.canvas.getOffsetX() > 100);
        BufferedImage img = call(() -> {
            BufferedImage ruler = new BufferedImage(f.horizontalRuler.getWidth(), f.horizontalRuler.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = ruler.createGraphics();
            f.horizontalRuler.paint(g);
            g.dispose();
            return ruler;
        });
        // Column 150 must differ from column 152, while columns 148 and 152 match, so the mark
        // covers only a narrow band at the mouse.
        assertNotEquals(img.getRGB(152, 3), img.getRGB(150, 3));
        assertEquals(img.getRGB(152, 3), img.getRGB(148, 3));
    }
}
