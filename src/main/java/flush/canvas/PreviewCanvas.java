/*
 * Renders a page's layers into a panel, scaled so the page width fills the panel width. paintPage
 * sets the scale and walks the layers, paintNodes recurses into groups, and paintNode draws each
 * leaf node with its rotation, shadow, fill, text or image, and outline.
 */
package flush.canvas;

import flush.doc.Layer;
import flush.doc.Page;
import flush.geom.BoxNode;
import flush.geom.GroupNode;
import flush.geom.ImageNode;
import flush.geom.PathNode;
import flush.geom.TextNode;
import flush.geom.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

public class PreviewCanvas extends JPanel {
	private Page page;
	public void setPage(Page page) {
		this.page = page;
	}
	/**
	 * Clears to the background and turns on antialiasing; with no page set, the panel stays blank.
	 */
	public void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0,0,getWidth(),getHeight());
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintPage(g, page, getWidth(), getHeight());
	}
	
	/**
	 * The scale is the panel width over the page width, so an 800-pixel page in a 400-pixel panel
	 * is drawn at 0.5; height does not affect it.
	 */
	public static void paintPage(Graphics g, Page page, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		if(page != null) {
			double pw = page.getWidth().as(Unit.Pixels);
			double scale = width/pw;
			g2.scale(scale, scale);
			for(Layer l: page.getLayers()) {
				paintNodes(l.getNodes(), g2, false, true, false, false);
			}
		}
		g2.dispose();
	}

	/**
	 * Children of a group are painted with bounds and handles turned off.
	 */
	public static void paintNodes(Iterable<BoxNode> nodes, Graphics2D g, boolean isSelected, boolean paintbg, boolean drawBounds, boolean drawHandles) {
		for(BoxNode n : nodes) {
			if(n instanceof GroupNode) {
				GroupNode group = (GroupNode) n;
				paintNodes(group.getNodes(),g,isSelected,paintbg,false,false);
			} else {
				paintNode(n,g,isSelected,paintbg,drawBounds,drawHandles);
			}
		}
	}

	/**
	 * Works on a copy of the graphics so the rotation and translation do not reach the caller;
	 * nodes with no relative shape are skipped.
	 */
	public static void paintNode(BoxNode r, Graphics2D gf2, boolean isSelected, boolean paintbg, boolean drawBounds, boolean drawHandles) {
		Graphics2D g = (Graphics2D) gf2.create();
		g.rotate(r.getRotationAngle(),r.getX()+r.getRotationPoint().getX(),r.getY()+r.getRotationPoint().getY());
		if(r.getRelativeShape(g) != null) {
			g.translate(r.getX(), r.getY());
			if(r.getShadow() != null && r.getShadow().isVisible() && !isSelected && paintbg) {
				DrawingCanvas.drawShadow(g,r);
			}
			// Text nodes and open paths get no background fill.
			if(paintbg && !(r instanceof TextNode) && (!(r instanceof PathNode) || ((PathNode)r).isClosed())) {
				g.setPaint(r.getBackgroundPaint());
				g.fill(r.getRelativeShape(g));
			}
			
			if(r instanceof TextNode) {
				TextNode tn = (TextNode) r;
				tn.fillText(g);
			}
			if(r instanceof ImageNode) {
				ImageNode in = (ImageNode)r;
				Image img = in.getImage();
				g.drawImage(img,0,0,(int)in.getWidth(),(int)in.getHeight(),null);
			}
			// Every node except text is outlined, in translucent red when selected.
			if(!(r instanceof TextNode)) {
				if(isSelected) {
					g.setPaint(new Color(255,0,0,100));
				} else {
					g.setPaint(r.getForegroundPaint());
				}
				Stroke oldStroke = g.getStroke();
				g.setStroke(r.getStroke());
				g.draw(r.getRelativeShape(g));
				g.setStroke(oldStroke);
			}
			g.translate(-r.getX(), -r.getY());
		}
		g.dispose();
	}

}
