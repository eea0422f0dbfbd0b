package flush.doc;

import flush.PropertyUtils;
import flush.geom.GroupNode;
import flush.geom.ImageNode;
import flush.geom.OvalNode;
import flush.geom.PathNode;
import flush.geom.PathNode.BezierPoint;
import flush.geom.RectNode;
import flush.geom.TextNode;
import flush.geom.UnitInsets;

import java.awt.BasicStroke;
import java.awt.geom.Point2D;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.Statement;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.jdesktop.swingx.editors.PainterPropertyEditor;
import org.joshy.util.u;

/**
 * Saves and opens documents as XML. The document classes are beans, written by java.beans'
 * XMLEncoder; the delegates below write each one through its own setters and adders, so an opened
 * document is built the same way a new one is: nodes go in through Layer.addNode, points through
 * PathNode.addPoint, children through GroupNode.addNode, and the bounds lock comes last.
 */
public class DocUtils {
    private static final String[] BOX = {"x", "y", "width", "height", "backgroundPaint",
        "foregroundPaint", "stroke", "rotationAngle", "rotationPoint", "metadata", "shadow"};

    public static void save(OutputStream out, DesignerDoc doc) {
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.setExceptionListener(new ExceptionListener() {
            public void exceptionThrown(Exception ex) {
                u.p(ex);
            }
        });
        encoder.setPersistenceDelegate(DesignerDoc.class, new Writer(null, "pages"));
        encoder.setPersistenceDelegate(Page.class, new Writer(null, "shortName", "width", "height", "margins", "layers"));
        encoder.setPersistenceDelegate(Layer.class, new Writer("addNode"));
        encoder.setPersistenceDelegate(RectNode.class, new Writer(null, BOX));
        encoder.setPersistenceDelegate(OvalNode.class, new Writer(null, BOX));
        encoder.setPersistenceDelegate(ImageNode.class, new Writer(null, BOX, "uri"));
        encoder.setPersistenceDelegate(TextNode.class, new Writer(null, BOX, "text", "font", "horizontalAlign", "verticalAlign"));
        encoder.setPersistenceDelegate(PathNode.class, new Writer("addPoint", BOX));
        encoder.setPersistenceDelegate(GroupNode.class, new Writer("addNode", BOX));
        encoder.setPersistenceDelegate(BezierPoint.class, new DefaultPersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                BezierPoint pt = (BezierPoint) old;
                return new Expression(old, BezierPoint.class, "new",
                        new Object[] {new Point2D.Double(pt.getX(), pt.getY()), pt.cp1, pt.cp2});
            }
        });
        encoder.setPersistenceDelegate(Point2D.Double.class, new DefaultPersistenceDelegate(new String[] {"x", "y"}));
        encoder.setPersistenceDelegate(java.awt.GradientPaint.class, new PainterPropertyEditor.GradientPaintDelegate());
        encoder.setPersistenceDelegate(Point2D.Float.class, new PainterPropertyEditor.Point2DDelegate());
        encoder.setPersistenceDelegate(BasicStroke.class, new DefaultPersistenceDelegate(
                new String[] {"lineWidth", "endCap", "lineJoin", "miterLimit", "dashArray", "dashPhase"}));
        encoder.setPersistenceDelegate(URI.class, new PersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                return new Expression(old, URI.class, "new", new Object[] {old.toString()});
            }
        });
        encoder.setPersistenceDelegate(UnitInsets.class, new PersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                UnitInsets m = (UnitInsets) old;
                return new Expression(old, UnitInsets.class, "new", new Object[] {m.getTop().getUnit(),
                    m.getTop().getAmount(), m.getLeft().getAmount(), m.getBottom().getAmount(), m.getRight().getAmount()});
            }
        });
        encoder.writeObject(doc);
        encoder.close();
    }

    public static DesignerDoc open(InputStream in) {
        XMLDecoder decoder = new XMLDecoder(in);
        DesignerDoc doc = (DesignerDoc) decoder.readObject();
        decoder.close();
        return doc;
    }

    /**
     * Writes the named properties through their setters, in order, then hands each child of the
     * bean to the adder; a node's bounds lock and a path's closing follow.
     */
    private static class Writer extends DefaultPersistenceDelegate {
        private String adder;
        private ArrayList<String> props = new ArrayList<String>();

        Writer(String adder, String[] props, String... more) {
            this.adder = adder;
            this.props.addAll(java.util.Arrays.asList(props));
            this.props.addAll(java.util.Arrays.asList(more));
        }

        Writer(String adder, String... props) {
            this(adder, props, new String[0]);
        }

        protected void initialize(Class<?> type, Object old, Object fresh, Encoder out) {
            for (String prop : props) {
                Object value = PropertyUtils.getPropertyValue(old, prop);
                if (value instanceof java.util.List) {
                    value = new ArrayList((java.util.List) value);
                }
                if (value != null) {
                    out.writeStatement(new Statement(old, PropertyUtils.getSetterMethodName(prop), new Object[] {value}));
                }
            }
            if (adder != null) {
                String children = old instanceof PathNode ? "points" : "nodes";
                for (Object child : (Iterable) PropertyUtils.getPropertyValue(old, children)) {
                    out.writeStatement(new Statement(old, adder, new Object[] {child}));
                }
            }
            if (old instanceof PathNode && ((PathNode) old).isClosed()) {
                out.writeStatement(new Statement(old, "closePath", new Object[0]));
            }
            if (props.contains("x") && PropertyUtils.getPropertyValue(old, "boundsLocked") == Boolean.TRUE) {
                out.writeStatement(new Statement(old, "setBoundsLocked", new Object[] {true}));
            }
        }
    }
}
