/*
 * Maps each saved class to a persistence delegate on a fresh XMLEncoder, writes the document as
 * the root object and closes the encoder; opening reads that single root back and casts it to
 * DesignerDoc. Model classes go through Writer, which writes only listed, non-null properties plus
 * adder, closePath and lock statements, while value types such as points, paints, strokes, URIs
 * and insets are written as constructor calls. Errors while saving go to the exception listener
 * instead of being thrown.
 */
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
import java.awt.GradientPaint;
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
import java.util.Arrays;
import java.util.List;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.jdesktop.swingx.editors.PainterPropertyEditor;
import org.joshy.util.u;

/**
 * Saves and opens documents as XML. The document classes are beans, written by java.beans'
 * XMLEncoder; the delegates below write each one through its own setters and adders, so an opened
 * document is built the same way a new one is: nodes go in through Layer.addNode, points through
 * PathNode.addPoint, children through GroupNode.addNode, and the bounds lock comes last.
 */
public class DocUtils {
    /** The properties every node kind has, followed by those of the kind itself. */
    private static String[] box(String... more) {
        // Order matters, because Writer emits the setters in this order: box("uri") gives the
        // eleven shared names followed by uri, twelve in all.
        List<String> props = new ArrayList<String>(Arrays.asList("x", "y", "width", "height", "backgroundPaint",
                "foregroundPaint", "stroke", "rotationAngle", "rotationPoint", "metadata", "shadow"));
        props.addAll(Arrays.asList(more));
        return props.toArray(new String[0]);
    }

    public static void save(OutputStream out, DesignerDoc doc) {
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.setExceptionListener(new ExceptionListener() {
            public void exceptionThrown(Exception ex) {
                u.p(ex);
            }
        });
        // DesignerDoc and Page are written by setters alone, Layer by one addNode per node, leaf
        // nodes by box properties, and path and group nodes by box properties followed by their
        // children.
        encoder.setPersistenceDelegate(DesignerDoc.class, new Writer(null, "pages"));
        encoder.setPersistenceDelegate(Page.class, new Writer(null, "shortName", "width", "height", "margins", "layers"));
        encoder.setPersistenceDelegate(Layer.class, new Writer("addNode"));
        encoder.setPersistenceDelegate(RectNode.class, new Writer(null, box()));
        encoder.setPersistenceDelegate(OvalNode.class, new Writer(null, box()));
        encoder.setPersistenceDelegate(ImageNode.class, new Writer(null, box("uri")));
        encoder.setPersistenceDelegate(TextNode.class, new Writer(null, box("text", "font", "horizontalAlign", "verticalAlign")));
        encoder.setPersistenceDelegate(PathNode.class, new Writer("addPoint", box()));
        encoder.setPersistenceDelegate(GroupNode.class, new Writer("addNode", box()));
        encoder.setPersistenceDelegate(BezierPoint.class, new DefaultPersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                // A point is rebuilt by its three-argument constructor from its location and its
                // two control points, the cp fields read directly.
                BezierPoint pt = (BezierPoint) old;
                return new Expression(old, BezierPoint.class, "new",
                        new Object[] {new Point2D.Double(pt.getX(), pt.getY()), pt.cp1, pt.cp2});
            }
        });
        // the paints the paint editor makes, and their points
        encoder.setPersistenceDelegate(Point2D.Double.class, new PainterPropertyEditor.Point2DDelegate());
        // Float points are written as a constructor call on their public x and y fields.
        encoder.setPersistenceDelegate(Point2D.Float.class, new PersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                Point2D.Float pt = (Point2D.Float) old;
                return new Expression(old, Point2D.Float.class, "new", new Object[] {pt.x, pt.y});
            }
        });
        encoder.setPersistenceDelegate(GradientPaint.class, new PainterPropertyEditor.GradientPaintDelegate());
        encoder.setPersistenceDelegate(LinearGradientPaint.class, new PainterPropertyEditor.LinearGradientPaintDelegate());
        // DefaultPersistenceDelegate reads these five properties and passes them, in this order,
        // to the matching constructor; the BasicStroke delegate below works the same way with six.
        encoder.setPersistenceDelegate(RadialGradientPaint.class, new DefaultPersistenceDelegate(
                new String[] {"centerPoint", "radius", "focusPoint", "fractions", "colors"}));
        encoder.setPersistenceDelegate(BasicStroke.class, new DefaultPersistenceDelegate(
                new String[] {"lineWidth", "endCap", "lineJoin", "miterLimit", "dashArray", "dashPhase"}));
        encoder.setPersistenceDelegate(URI.class, new PersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                // A URI is rebuilt from its string form.
                return new Expression(old, URI.class, "new", new Object[] {old.toString()});
            }
        });
        encoder.setPersistenceDelegate(UnitInsets.class, new PersistenceDelegate() {
            protected Expression instantiate(Object old, Encoder out) {
                UnitInsets m = (UnitInsets) old;
                // The constructor takes one unit, read from the top inset, then the top, left,
                // bottom and right amounts.
                return new Expression(old, UnitInsets.class, "new", new Object[] {m.getTop().getUnit(),
                    m.getTop().getAmount(), m.getLeft().getAmount(), m.getBottom().getAmount(), m.getRight().getAmount()});
            }
        });
        encoder.writeObject(doc);
        // close flushes the XML and closes the stream handed in.
        encoder.close();
    }

    public static DesignerDoc open(InputStream in) {
        XMLDecoder decoder = new XMLDecoder(in);
        // Only the first object is read; a file whose root is not a DesignerDoc fails here with
        // ClassCastException.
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
        private List<String> props;

        Writer(String adder, String... props) {
            this.adder = adder;
            this.props = Arrays.asList(props);
        }

        protected void initialize(Class<?> type, Object old, Object fresh, Encoder out) {
            // Replaces the default property scan: only the listed properties are written, in list
            // order, and a null value is skipped so the decoded bean keeps its constructor
            // default.
            for (String prop : props) {
                Object value = PropertyUtils.getPropertyValue(old, prop);
                if (value instanceof List) {
                    // setPages and setLayers clear their own list before copying the one given
                    value = new ArrayList((List) value);
                }
                if (value != null) {
                    out.writeStatement(new Statement(old, PropertyUtils.getSetterMethodName(prop), new Object[] {value}));
                }
            }
            if (adder != null) {
                // Paths hand over their points, Layer and GroupNode their nodes.
                String children = old instanceof PathNode ? "points" : "nodes";
                for (Object child : (Iterable) PropertyUtils.getPropertyValue(old, children)) {
                    out.writeStatement(new Statement(old, adder, new Object[] {child}));
                }
            }
            // closePath is written after the points, so on decode it runs once they are all added.
            if (old instanceof PathNode && ((PathNode) old).isClosed()) {
                out.writeStatement(new Statement(old, "closePath", new Object[0]));
            }
            // Only node delegates are built by box(), so containing x marks a node; the lock is
            // written only when on, after every other statement.
            if (props.contains("x") && Boolean.TRUE.equals(PropertyUtils.getPropertyValue(old, "boundsLocked"))) {
                out.writeStatement(new Statement(old, "setBoundsLocked", new Object[] {true}));
            }
        }
    }
}
