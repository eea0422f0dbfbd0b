/*
 * Holds a document's pages in order and reports each change to that list to property listeners as
 * a "pages" event. The event's old value is null and its new value is the live list, so listeners
 * always get the current pages rather than a before and after pair. A new document starts with one
 * default page. The main method builds a two-page document, saves it through DocUtils and reads it
 * back to show that pages and their units survive the round trip.
 */
package flush.doc;

import flush.geom.LengthUnit;
import flush.geom.TextNode;
import flush.geom.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdesktop.beans.AbstractBean;
import org.joshy.util.u;

/**
 * Top level document object.  Contains a list of pages each with at least one layer
 *
 */
public class DesignerDoc  extends AbstractBean implements Iterable {
    List<Page> pages = new ArrayList<Page>();

    public DesignerDoc() {
        // A new document always starts with one page, so getPage(0) works before any other call.
        this.addPage(new Page());
    }

    public List<Page> getPages() {
        // Returns the live list, so edits made through it fire no "pages" event.
        return pages;
    }

    public Page getPage(int page) {
        // Throws IndexOutOfBoundsException when the index is outside 0 to size minus one.
        return pages.get(page);
    }

    public void addPage(Page page) {
        this.pages.add(page);
        firePropertyChange("pages", null, getPages());
    }
    public void setPages(List<Page> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        firePropertyChange("pages",null,getPages());
    }
    
    public void clear() {
        pages.clear();
        firePropertyChange("pages",null,getPages());
    }

    /**
     * The raw iterator yields the Page objects in page order.
     */
    public Iterator iterator() {
        return this.pages.iterator();
    }
    
    public static void main(String ... args) throws FileNotFoundException {
        u.p("This is a test of saving and loading a multiple page document");
        DesignerDoc doc = new DesignerDoc();
        // Clearing drops the default page, so the saved file holds exactly the two pages built
        // below.
        doc.clear();
        
        Page page = new Page();
        page.setWidth(new LengthUnit(Unit.Pixels,800));
        page.getLayer(0).addNode(new TextNode("A Text Node"));
        doc.addPage(page);

        page = new Page();
        // Same number as the first page but in inches, so reading it back checks that the unit was
        // kept as well as the value.
        page.setWidth(new LengthUnit(Unit.Inches,800));
        doc.addPage(page);

        DocUtils.save(new FileOutputStream(new File("deleteme.xml")), doc);
        
        doc = DocUtils.open(new FileInputStream(new File("deleteme.xml")));
        u.p("got back a doc: " + doc);
        u.p("First page = " + doc.getPages().get(0));
        u.p("Second page = " + doc.getPages().get(1));

        u.p("second page width = " + doc.getPages().get(1).getWidth());
    }
    
}
