package flush;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable change to nodes; subclasses put the nodes back in nodeUndo and forward in nodeRedo.
 */
public abstract class NodeEdit extends AbstractUndoableEdit {

    protected abstract void nodeUndo();

    protected abstract void nodeRedo();

    public void undo() throws CannotUndoException {
        // super.undo throws before any node changes when the edit cannot be undone.
        super.undo();
        nodeUndo();
    }

    public void redo() throws CannotRedoException {
        super.redo();
        nodeRedo();
    }
}
