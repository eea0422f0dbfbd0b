/*
 * Draws the node's text as paragraphs split on newlines, each wrapped to the node's width with
 * LineBreakMeasurer and aligned left, centre or right line by line. Vertical alignment other than
 * Top needs the total text height first, so fillText lays everything out once on a private scratch
 * graphics and then again on the real one. Hit testing and shape use the node's box, not the glyph
 * outlines. splitIntoLetters turns the text into one tightly sized node per character laid side by
 * side.
 */
package flush.geom;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public class TextNode extends BoxNode {
    private String text;
    public enum HorizontalAlign { Left, Center, Right };
    public enum VerticalAlign { Top, Center, Bottom };

    /**
     * Measuring target only: whatever fillParagraph draws on its 1×1 surface is not seen.
     */
    private BufferedImage img = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
    private Graphics2D graphics;
    private Font font;
    private HorizontalAlign horizontalAlign = HorizontalAlign.Left;
    private VerticalAlign verticalAlign = VerticalAlign.Top;
    
    public TextNode(String string) {
        font = new Font("Serif", Font.PLAIN, 24);
        text = string;
        this.graphics = img.createGraphics();
        this.setBackgroundPaint(Color.BLACK);
    }

    public TextNode() {
        this("[type\nhere]");
        setWidth(200.0);
        setHeight(100.0);
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        String old = getText();
        this.text = text;
        firePropertyChange("text", old, getText());
    }
    
    public boolean contains(Point2D pt) {
        // Absolute box from the node's location, while getRelativeShape is the same box at 0,0.
        Rectangle2D r = new Rectangle2D.Double(getX(),getY(),getWidth(), getHeight());
        return r.contains(pt);
    }

    public Shape getRelativeShape(Graphics2D g) {
        return new Rectangle2D.Double(0,0,getWidth(),getHeight());
    }

    public void fillText(Graphics2D g) {
        String[] paras = getText().split("\n");
        if(paras == null) return;
        float y = 0;
        if(getVerticalAlign() != VerticalAlign.Top) {
            // lay the text out on the scratch graphics first to measure its height
            for(String para : paras) {
                y = fillParagraph(graphics, para, y);
            }
            // Free space above the text: height 100 with 40 of text gives 30 for Center and 60 for
            // Bottom; text taller than the box makes it negative and lifts the first line above
            // the top.
            y = ((float)getHeight() - y) / (getVerticalAlign() == VerticalAlign.Center ? 2 : 1);
        }
        for(String para : paras) { 
            y = fillParagraph(g, para, y);
        }
    }

    private float fillParagraph(Graphics2D g, String para, float initialY) {
        g.setFont(getFont());
        Point2D.Float pen = new Point2D.Float(0,0);
        pen.y = initialY;
        // A blank paragraph becomes one space so it still yields a line and takes up a line's
        // height.
        if(para.length() == 0) para = " ";
        AttributedString text = new AttributedString(para);
        text.addAttribute(TextAttribute.FONT, getFont());
        AttributedCharacterIterator it = text.getIterator();

        LineBreakMeasurer lbm = new LineBreakMeasurer(it,g.getFontRenderContext());
        float width = (float)getWidth();

        g.setPaint(this.getForegroundPaint());
        // Each pass takes as many characters as fit in the width; a single word wider than the box
        // is broken inside the word.
        while(lbm.getPosition() < para.length()) {
            TextLayout layout = lbm.nextLayout(width);
            float llen = layout.getAdvance();
            switch(this.getHorizontalAlign()) {
                case Left: pen.x = 0; break;
                case Center: pen.x = (float)getWidth()/2f - llen/2f; break;
                case Right: pen.x = (float)getWidth()-llen; break;
            }
            // Ascent comes first because TextLayout.draw puts the baseline at y; descent and
            // leading afterwards move to the next line's top, so the returned y lies just below
            // the last line.
            pen.y += layout.getAscent();
            layout.draw(g, pen.x, pen.y);
            pen.x = 0;
            pen.y+= layout.getDescent()+ layout.getLeading();
        }        
        return pen.y;        
    }

    public HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
        HorizontalAlign old = getHorizontalAlign();
        this.horizontalAlign = horizontalAlign;
        firePropertyChange("horizontalAlign", old, getHorizontalAlign());
    }

    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(VerticalAlign verticalAlign) {
        VerticalAlign old = getVerticalAlign();
        this.verticalAlign = verticalAlign;
        firePropertyChange("verticalAlign", old, getVerticalAlign());
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        Font old = getFont();
        this.font = font;
        firePropertyChange("font", old, getFont());
    }
    /**
     * Sizes the node to the bounds of its whole text measured as a single line, using its own
     * scratch image that is disposed afterwards.
     */
    private void shrinkToFit() {
        BufferedImage im = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setFont(getFont());
        Rectangle2D rect = 
                getFont().getStringBounds(getText(), g.getFontRenderContext());
        setWidth(rect.getWidth());
        setHeight(rect.getHeight());
        
        g.dispose();
    }

    /**
     * Copies only the text and font; each letter node starts at the 200×100 default, shrinks to
     * its glyph bounds and is placed at a running x that begins at this node's x and advances by
     * each letter's width. y and alignment keep their defaults.
     */
    public List<TextNode> splitIntoLetters() {
        List<TextNode> nodes = new ArrayList<TextNode>();
        String text = this.getText();
        double prevx = this.getX();
        for(int i=0; i<text.length();i++) {
            TextNode nd = new TextNode();
            nd.setText(text.substring(i,i+1));
            nd.setFont(getFont());
            nd.shrinkToFit();
            nd.setX(prevx);
            nodes.add(nd);
            prevx = nd.getX()+nd.getWidth();
        }
        return nodes;
    }
}
