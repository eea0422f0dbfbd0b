package flush;

import flush.canvas.DrawingCanvas;
import flush.doc.DesignerDoc;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Starts the program once, as its main does, and drives its window with events on the event
 * thread.
 */
final class Fixture {
    private static FlushFrame frame;

    /** The main window with a new document on page 1, the Selection tool and 100% zoom. */
    static FlushFrame start() throws Exception {
        if (frame == null) {
            FlushApp.main(new String[0]);
            for (int i = 0; i < 400 && (app() == null || app().frame == null || !app().frame.isShowing()); i++) {
                Thread.sleep(50);
            }
            frame = app().frame;
        }
        run(() -> {
            frame.canvas.setToolMode(DrawingCanvas.ToolMode.Selection);
            frame.selectionManager.setCurrentDoc(new DesignerDoc());
            frame.canvas.setScale(1.0);
            app().getUndoManager().discardAllEdits();
        });
        return frame;
    }

    static FlushApp app() {
        Application app = Application.getInstance();
        return app instanceof FlushApp ? (FlushApp) app : null;
    }

    interface Action {
        void run() throws Exception;
    }

    static void run(Action action) throws Exception {
        call(() -> {
            action.run();
            return null;
        });
    }

    static <T> T call(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** Whether the action, run on a clean component, asks for it to be repainted. */
    static boolean repainted(JComponent c, Action action) throws Exception {
        return call(() -> {
            RepaintManager.currentManager(c).markCompletelyClean(c);
            action.run();
            return !RepaintManager.currentManager(c).getDirtyRegion(c).isEmpty();
        });
    }

    /** A mouse event at a point in the component's own pixels. */
    static void mouse(Component c, int id, double x, double y, int modifiers, int clicks) throws Exception {
        run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers,
                (int) Math.round(x), (int) Math.round(y), clicks, false, MouseEvent.BUTTON1)));
    }

    /** Where a document point shows on the canvas. */
    static Point2D screen(FlushFrame f, double x, double y) {
        return f.canvas.getTransform().transform(new Point2D.Double(x, y), null);
    }

    /** A click at a document point on the canvas. */
    static void click(FlushFrame f, double x, double y, int modifiers) throws Exception {
        Point2D p = screen(f, x, y);
        mouse(f.canvas, MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), modifiers, 1);
        mouse(f.canvas, MouseEvent.MOUSE_RELEASED, p.getX(), p.getY(), modifiers, 1);
    }

    /** A press, drags through the given document points, and a release at the last one. */
    static void drag(FlushFrame f, int modifiers, double... xy) throws Exception {
        Point2D p = screen(f, xy[0], xy[1]);
        mouse(f.canvas, MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), modifiers, 1);
        for (int i = 2; i < xy.length; i += 2) {
            p = screen(f, xy[i], xy[i + 1]);
            mouse(f.canvas, MouseEvent.MOUSE_DRAGGED, p.getX(), p.getY(), modifiers | MouseEvent.BUTTON1_DOWN_MASK, 1);
        }
        mouse(f.canvas, MouseEvent.MOUSE_RELEASED, p.getX(), p.getY(), modifiers, 1);
    }

    /** A key press handed to the canvas's key listeners. */
    static void key(FlushFrame f, int keyCode, int modifiers) throws Exception {
        run(() -> {
            KeyEvent e = new KeyEvent(f.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                    keyCode, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : f.canvas.getKeyListeners()) {
                l.keyPressed(e);
            }
        });
    }

    /** Clicks the menu item with this text in the main window's menu bar. */
    static void menu(FlushFrame f, String menu, String item) throws Exception {
        run(() -> {
            for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
                javax.swing.JMenu m = f.getJMenuBar().getMenu(i);
                if (!m.getText().equals(menu)) continue;
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && m.getItem(j).getText().equals(item)) {
                        m.getItem(j).doClick(0);
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + menu + " > " + item);
        });
    }

    /** A private widget of a panel, read by its field name. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
