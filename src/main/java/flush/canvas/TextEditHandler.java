/*
 * Adds in-place text editing to the guide-moving tool. After the usual release handling, a
 * double-click on a text box lays a wrapping text area over it, sized and placed in screen
 * coordinates. The edited text is written back when that area loses focus.
 */
package flush.canvas;

import flush.geom.BoxNode;
import flush.geom.TextNode;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextEditHandler extends GuideMoveHandler {
    public TextEditHandler(DrawingCanvas canvas) {
        super(canvas);
    }
    
    @Override
    public void mousePressed(MouseEvent e, Point2D pt) {        
        super.mousePressed(e, pt);
    }
    
    @Override
    public void mouseReleased(MouseEvent e, Point2D pt) {
        super.mouseReleased(e, pt);
        // A click count above one means a double or further click; single clicks only get the
        // inherited behaviour.
        if(e.getClickCount() > 1) {
            BoxNode clicked = findNode(pt);
            if(clicked instanceof TextNode) {
                startTextEdit((TextNode)clicked);
            }
        }
    }

    private void startTextEdit(TextNode node) {
        final JTextArea field = new JTextArea();
        final JScrollPane pane = new JScrollPane(field);
        field.setWrapStyleWord(true);
        field.setLineWrap(true);
        canvas.add(pane);
        
        field.setText(node.getText());
        // Font and bounds are multiplied by the zoom so the editor matches the node as drawn. At
        // scale 2, a 100 by 40 node gets a 200 by 80 editor.
        field.setFont(node.getFont().deriveFont(
                node.getFont().getSize2D() * (float)canvas.getScale()));

        // The canvas transform maps the node's document location into component pixels for the
        // pane.
        Point2D pt = canvas.getTransform().transform(
                node.getLocation(),new Point2D.Double());
        pane.setBounds((int)pt.getX(), (int)pt.getY(),
                (int)(node.getWidth()*canvas.getScale()),
                (int)(node.getHeight()*canvas.getScale()));
        
        field.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Losing focus hides the editor, takes it off the canvas and writes its text back to
            // the node.
            public void focusLost(FocusEvent e) {
                pane.setVisible(false);
                canvas.remove(pane);
                node.setText(field.getText());
            }
        });

        // Focus must reach the field for the focus-lost commit to fire later.
        field.requestFocusInWindow();
    }
}
