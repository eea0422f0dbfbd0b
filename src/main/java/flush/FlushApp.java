package flush;

import javax.swing.undo.UndoManager;

import org.jdesktop.application.Application;

/**
 * The application: main launches it, and it owns the undo history and the main window.
 */
public class FlushApp extends Application {
    private UndoManager undoManager = new UndoManager();
    FlushFrame frame;

    public static void main(String[] args) {
        launch(FlushApp.class, args);
    }

    protected void startup() {
        frame = new FlushFrame(this);
        frame.setVisible(true);
        frame.palette.setVisible(true);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }
}
