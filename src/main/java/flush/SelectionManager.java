package flush;

import flush.doc.DesignerDoc;
import flush.doc.Layer;
import flush.doc.Page;

import org.jdesktop.beans.AbstractBean;
import org.joshy.util.u;

/**
 * Manages the selected elements in the IDE.
 * It keeps track of the currently selected doc, page and layer.
 */
public class SelectionManager extends AbstractBean {
	private DesignerDoc currentDoc;
    private Page currentPage;
    private Layer currentLayer;

	/** Gets the currentDoc value.
	* @return the currentDoc value */
	public DesignerDoc getCurrentDoc() {
		return this.currentDoc;
	}

	/** Sets the currentDoc value.
	* @param currentDoc The new value for currentDoc */
	public void setCurrentDoc(DesignerDoc currentDoc) {
        // The old value is read before assignment so listeners receive both values.
        DesignerDoc old = getCurrentDoc();
		this.currentDoc = currentDoc;
        firePropertyChange("currentDoc", old, getCurrentDoc());
	}

	/** Gets the currentPage value.
	* @return the currentPage value */
	public Page getCurrentPage() {
		return this.currentPage;
	}

	/** Sets the currentPage value.
	* @param currentPage The new value for currentPage */
	public void setCurrentPage(Page currentPage) {
        Page old = getCurrentPage();
		this.currentPage = currentPage;
		u.p("set current page to: " + getCurrentPage());
        firePropertyChange("currentPage", old, getCurrentPage());
	}

	/** Gets the currentLayer value.
	* @return the currentLayer value */
	public Layer getCurrentLayer() {
		return this.currentLayer;
	}

	/** Sets the currentLayer value.
	* @param currentLayer The new value for currentLayer */
	public void setCurrentLayer(Layer currentLayer) {
        Layer old = getCurrentLayer();
		this.currentLayer = currentLayer;
        firePropertyChange("currentLayer", old, getCurrentLayer());
	}

}
