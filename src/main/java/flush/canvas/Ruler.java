/*
 * Paints a horizontal or vertical ruler strip beside the drawing canvas: a gradient background, a
 * label band, and tick marks whose spacing follows the chosen length unit and zoom scale.
 * paintChildren works out pixels per unit and passes them to drawRuler. drawRuler shifts into the
 * canvas's scroll offset and starts the recursive subdivision, and recurse draws labels and ticks
 * span by span. The canvas must be set before painting, because its offsets are read on every
 * paint. The mouse position set from outside is drawn as a thin indicator line.
 */
package flush.canvas;

import flush.geom.LengthUnit;
import flush.geom.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.text.NumberFormat;

import javax.swing.JPanel;

public class Ruler extends JPanel {
    private static final int label_spacer = 75;
    static int label_horizontal_offset = 5;
    static int label_preheight = 2;
    static int label_height = 10;
    static int label_postheight = 2;
    /**
     * 14 pixels: the band along the top, or left, that holds labels. Ticks hang from the line at
     * this offset.
     */
    static int label_totalheight = label_preheight+label_height+label_postheight;

    static int mark_bonus_height = 2;
    private static final int minimum_mark_distance = 5;
    private static final int vert_label_left_insets = 2;

    static int left_margin = 20;
    static int top_margin = 20;

    /** how thick the colored pixel section will be */
    static int pixel_height = 16;
    
    /** height of the entire component */
    static int total_height = label_totalheight + pixel_height;

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    private static final Color mouseCursorIndicatorColor = new Color(100,100,100,150);

    private double scale = 2;
    public int orientation = 0;
    Point mouseCursor = new Point(-1,-1);
    private DrawingCanvas canvas;
    private Paint foregroundPaint = new Color(50,50,50);
    private Font labelFont = new Font("SansSerif",Font.PLAIN, 9);
    private boolean drawBottomBorder = false;
    private Color top_bottom_border_color = new Color(100,100,100);
    private Unit units;

    public Ruler() {
        this(HORIZONTAL);
    }

    /**
     * The cross-axis size is fixed at total_height, 30 pixels, while the 40 along the ruler's
     * length is only a minimum.
     */
    public Ruler(int orientation) {
        this.orientation = orientation;
        if (orientation == HORIZONTAL) {
            setMinimumSize(new Dimension(40, total_height));
            setPreferredSize(new Dimension(40, total_height));
        } else {
            setMinimumSize(new Dimension(total_height, 40));
            setPreferredSize(new Dimension(total_height, 40));
        }
        units = Unit.Inches;
    }

    public void setCanvas(DrawingCanvas canvas) {
        this.canvas = canvas;
    }

    public void setUnits(Unit units) {
        this.units = units;
        repaint();
    }
    
    public Unit getUnits() {
        return this.units;
    }

    public void setScale(double scale) {
        double old = this.getScale();
        this.scale = scale;
        this.firePropertyChange("scale", old, this.getScale());
        this.repaint();
    }
    public double getScale() {
        return scale;
    }

    @Override
    public void paintChildren(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();

        // Pixels per unit: one unit converted to points, times the zoom. If one inch is 72 points,
        // the default scale of 2 gives 144 pixels per inch.
        float dpi = new LengthUnit(units,1).as(Unit.Points);
        dpi *= getScale();

        String unitText = this.units.getAbbreviation();

        if(orientation == HORIZONTAL) {
            drawRuler(g2, (int)getPreferredSize().getWidth(), dpi, unitText);
        } else {
            drawRuler(g2, (int)getPreferredSize().getHeight(), dpi, unitText);
        }
        g2.dispose();
    }

    private Paint getBackgroundPaint() {
        Color c1 = new Color(200,200,255);
        Color c2 = new Color(150,150,255);
        if(orientation == HORIZONTAL) {
            // The gradient runs across the strip over 30 pixels, top to bottom or left to right.
            return new GradientPaint(0,0,c1,0,30,c2);
        } else {
            return new GradientPaint(0,0,c1,30,0,c2);
        }
    }

    /**
     * Draws background and borders, then ticks in canvas-offset space, then the mouse indicator
     * after shifting back by the same offset.
     */
    public void drawRuler(Graphics2D g, int len, double dpi, String unitText) {
        // clear the background
        int pixel_width = len;
        if(this.orientation == HORIZONTAL) {
            g.setPaint(getBackgroundPaint());
            g.fillRect(0, 0, pixel_width, total_height);
            g.setColor(top_bottom_border_color);
            g.drawLine(0,0,pixel_width,0);
            g.drawLine(0,getHeight()-1,pixel_width,getHeight()-1);
        } else {
            g.setPaint(getBackgroundPaint());
            g.fillRect(0, 0, total_height, pixel_width);
            g.setColor(top_bottom_border_color);
            g.drawLine(0,0,0,pixel_width);
            g.drawLine(getWidth()-1,0,getWidth()-1,pixel_width);
        }


        // shift everything stuff over into character coord space of drawing
        if (this.orientation == HORIZONTAL) {
            // Translating by the canvas offset puts unit zero under the canvas's origin, so tick
            // positions computed as units times dpi line up with the drawing.
            g.translate(this.canvas.getOffsetX(),0);
        } else {
            g.translate(0, this.canvas.getOffsetY());
        }

        g.setFont(labelFont);

        // draw the line separating the label area from the marks
        if (this.orientation == HORIZONTAL) {
            g.drawLine(0, label_totalheight, pixel_width, label_totalheight);
            if (this.drawBottomBorder) {
                int bot = label_totalheight + 18 + Ruler.mark_bonus_height;
                g.drawLine(0, bot-5, pixel_width, bot);
                g.drawLine(0, 0, pixel_width, 0);
            }
        } else {
            g.drawLine(label_totalheight, 0, label_totalheight, pixel_width);
            if (this.drawBottomBorder) {
                int right = label_totalheight + 18 + Ruler.mark_bonus_height;
                g.drawLine(right, 0, right, pixel_width);
                g.drawLine(0, 0, 0, pixel_width);
            }
        }

        g.setPaint(foregroundPaint);
        int iidiv = 1;
        // The top span is the smallest power of ten above the visible whole units. For example,
        // 800 pixels at 144 per unit is 5.55 units, so max is 5, iidiv ends at 10, and the ruler
        // covers 0 to 10 in ten parts.
        double total_units = pixel_width / dpi;

        int max = (int) total_units;
		do {
			iidiv *= 10;
		} while (iidiv <= max);
        int start_type = 10;
        double start_div = iidiv;
        recurse(g, 0, start_div, start_type, 18, pixel_width, dpi,unitText);

        // shift back to draw the mouse cursor indicator
        if (this.orientation == HORIZONTAL) {
            // The mouse position is in the ruler's own coordinates, so the offset is undone before
            // the indicator is drawn.
            g.translate(-this.canvas.getOffsetX(), 0);
        } else {
            g.translate(0, -this.canvas.getOffsetY());
        }
        g.setColor(mouseCursorIndicatorColor);
        if (this.orientation == HORIZONTAL) {
            int cursorx = getMouseCursor().x;
            g.drawLine(cursorx, 0, cursorx, getHeight());
        } else {
            int cursory = getMouseCursor().y;
            g.drawLine(0,cursory,getWidth(),cursory);
        }
    }

    /**
     * Draws the span from start to end, in units, and recursively its subdivisions. It returns the
     * tick height used for this span, so that a parent draws its own tick 3 pixels taller than its
     * last child's.
     */
    public int recurse(Graphics g, double start, double end, int subdiv, double ml, int pixel_width, double dpi, String unit_label) {
        double div = (end - start) / subdiv;

        // if the area covered is tiny, don't even bother
        double calc = dpi*(end-start);
        // Spans under 5 pixels are neither drawn nor split further. The 3 returned gives the
        // smallest tick above them its base height.
        if (calc < minimum_mark_distance) {
            return 3;
        }
        // only draw the label if there is enough room for it
        int imark = (int) (start*dpi);
        FontMetrics fm = g.getFontMetrics();
        NumberFormat df = NumberFormat.getInstance();
        df.setMaximumFractionDigits(3);
        String label = df.format(start);
        int label_width = fm.stringWidth(label);
        // A label at the span's start appears only when the span is wider than the label plus 75
        // pixels, so crowded levels stay unlabeled.
        if (calc > label_width + label_spacer) {
            if (this.orientation == HORIZONTAL) {
                // The label is centred on the mark, nudged right by 5 pixels, on a baseline 12
                // pixels down inside the label band.
                g.drawString(label+unit_label, imark-label_width/2+label_horizontal_offset,12);
            } else {
                // vertical labels are drawn with each letter separately so they don't need to know the height of the string
                int y = imark-label_width/2;
                int x = vert_label_left_insets;
                int vert_space = g.getFontMetrics().getHeight();
                // draw the number char by char
                for (int i=0; i<label.length(); i++) {
                    String t = label.substring(i,i+1);
                    g.drawString(t, x, y+i*vert_space);
                }
                // and then draw the units
                g.drawString(unit_label,x,y+label.length()*vert_space);
            }
        }
        //mark the subdiv
        int prev_height=0;
        for (int i=0; i< subdiv; i++) {
            double s = div*i + start;
            double e = div*(i+1) + start;
            int tdiv = 10;
            // Children of a span are cut in ten, except when this span's parts are one unit or
            // less, where they are halved. For example, a 10-unit span has 1-unit parts, and each
            // of those is split into two half-units.
            if (div <= 1) {
                tdiv = 2;
            }
            // stop subdividing once past the visible length
            if (!(start*dpi > pixel_width)) {
                prev_height = recurse(g, s, e, tdiv, ml-3, pixel_width, dpi, unit_label);
            }
        }

        if (this.orientation == HORIZONTAL) {
            // Tick length is the last child's return plus 2 pixels. Children that were all too
            // small give 3 + 2 = 5, and their parent's tick is then 8.
            g.drawLine(imark, label_totalheight,imark, label_totalheight+prev_height+mark_bonus_height);
        } else {
            g.drawLine(label_totalheight, imark,label_totalheight+prev_height+mark_bonus_height,imark);
        }
        return prev_height+3;
    }

    public Point getMouseCursor() {
        return mouseCursor;
    }

    /**
     * Repaints so the indicator line follows the pointer.
     */
    public void setMouseCursor(Point mouseCursor) {
        this.mouseCursor = mouseCursor;
        this.repaint();
    }
}
