/*
 * Builds a font-picking panel whose lists, size field, slider and check boxes are tied through
 * Beans Binding expressions to the properties of one EditableFont held in editingFont. The
 * constructor first creates and lays out the widgets, then binds the family and standard-size
 * lists to fixed data, binds each widget to an editingFont property, and finally installs a bold
 * 18-point Serif font. The bindings name editingFont by path, and setEditingFont keeps a single
 * listener on the current font that refreshes the preview text area and fires editingFont again on
 * every change of the font.
 */
package org.jdesktop.swingx;

import application.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.beans.binding.Binding;
import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class JXFontChooser extends JPanel {
    public JXFontChooser() {
        // Every binding below names a widget that initComponents creates, so with the order
        // swapped those fields would still be null.
        initComponents();
        
        // initialize status
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        
        // populate lists
        Binding fontFamilyList_binding = new Binding(Arrays.asList(families),null, fontFamilyList, "elements");
        // A null expression makes the list of family names itself the source, so the family list
        // shows every family the local graphics environment reports, in the order returned.
        fontFamilyList_binding.bind();
        
        // Ties the family list's selected element to editingFont.familyName; setting familyName
        // also picks the family's first font name and clears bold and italic, as setFamilyName
        // does.
        Binding familyList_binding = new Binding(this, "${editingFont.familyName}", fontFamilyList, "selectedElement");
        familyList_binding.bind();
        
        // The name list's elements come from editingFont.fontNames, which setFamilyName fires on
        // every family change; for a family missing from the map that list is null.
        Binding fontList_binding = new Binding(this, "${editingFont.fontNames}", fontNameList, "elements");
        fontList_binding.bind();
        
        // Selection in the name list follows editingFont.fontName, which is the family's first
        // name unless setRealFont later sets the font's own name.
        Binding fontList_binding3 = new Binding(this, "${editingFont.fontName}", fontNameList, "selectedElement");
        fontList_binding3.bind();
        
        
        // Fifteen fixed sizes from 8 to 288 points; the list offers only these, while the text
        // field and slider below are bound to the same size property and so can carry other
        // values.
        Integer[] stdSizes = {8,9,10,11,12,13,14,18,24,36,48,64,96,144,288};
        Binding sizeList_binding = new Binding( Arrays.asList(stdSizes),null,sizeList, "elements");
        sizeList_binding.bind();
        
        // The size list, text field and slider are three separate bindings to the same
        // editingFont.size; the field shows the number as text.
        Binding sizeList_binding2 = new Binding(this, "${editingFont.size}", sizeList, "selectedElement");
        sizeList_binding2.bind();
        
        
        Binding sizeField_binding = new Binding(this, "${editingFont.size}", sizeField, "text");
        sizeField_binding.bind();
        
        // The slider covers 8 to 288, the whole range of the listed sizes.
        Binding sizeSlider_binding = new Binding(this, "${editingFont.size}",sizeSlider,"value");
        sizeSlider_binding.bind();
        
        // Both check boxes follow the bold and italic flags, which setFamilyName resets to false
        // on every family change.
        Binding boldCheckbox_binding = new Binding(this, "${editingFont.bold}",boldCheckbox,"selected");
        boldCheckbox_binding.bind();
        
        Binding italicCheckbox_binding = new Binding(this, "${editingFont.italic}",italicCheckbox,"selected");
        italicCheckbox_binding.bind();
        
        // Replaces the field's initial plain 30-point Serif font once the bindings exist;
        // setRealFont sets bold after the family, so the bold style survives the family reset, and
        // 18 is one of the standard sizes.
        setEditingFont(new EditableFont(new Font("Serif",Font.BOLD,18)));
    }
    
    /**
     * Field initializers run before the constructor body, so editingFont is already set when the
     * constructor's bindings are made and when setEditingFont reads the old font.
     */
    private EditableFont editingFont = new EditableFont(new Font("Serif",Font.PLAIN,30));
    /**
     * The one listener currently registered on editingFont, kept so setEditingFont can take it off
     * that same font when it is replaced.
     */
    private PropertyChangeListener previewListener;
    public void setEditingFont(EditableFont font) {
        EditableFont old = getEditingFont();
        this.editingFont = font;
        // The listener comes off the previous font, so a replaced font no longer drives the
        // preview.
        old.removePropertyChangeListener(previewListener);
        // Creates a fresh listener and stores it in previewListener in the same expression, so the
        // next call removes this exact instance.
        this.editingFont.addPropertyChangeListener(previewListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Runs for every property event the font fires, so one setter call, which fires
                // its own property and realFont, refreshes the preview twice.
                previewLabel.setFont(getEditingFont().getRealFont());
                previewLabel.repaint();
                // Because the old value is null, Component.firePropertyChange does not drop the
                // event even though the new value is the same font object as before.
                firePropertyChange("editingFont",null, getEditingFont());
            }
        });
        // Announces the replacement itself; if the same font object is passed in again, old and
        // new are equal and no event is sent.
        firePropertyChange("editingFont", old, getEditingFont());
        
        // Scrolls each list so its selected entry is in view once the new font has been announced.
        sizeList.ensureIndexIsVisible(sizeList.getSelectedIndex());
        fontFamilyList.ensureIndexIsVisible(fontFamilyList.getSelectedIndex());
        fontNameList.ensureIndexIsVisible(fontNameList.getSelectedIndex());
    }
    
    
    public EditableFont getEditingFont() {
        return this.editingFont;
    }
    
    /**
     * Creates every widget and nests them: a split pane with the family list on the left and the
     * font name list on the right, the size panel beside it in jPanel1 at the centre, and the
     * check boxes above the preview text in jPanel2 at the south.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jPanel4 = new JPanel();
        jLabel6 = new JLabel();
        jScrollPane4 = new JScrollPane();
        fontFamilyList = new JList<>();
        jPanel5 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        fontNameList = new JList<>();
        jPanel3 = new JPanel();
        sizeField = new JTextField();
        jScrollPane3 = new JScrollPane();
        sizeList = new JList<>();
        sizeSlider = new JSlider();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        boldCheckbox = new JCheckBox();
        italicCheckbox = new JCheckBox();
        jScrollPane2 = new JScrollPane();
        previewLabel = new JTextArea();
        
        setLayout(new BorderLayout());
        
        // No border and a zero divider size hide the split pane's frame and handle; resize weight
        // 0.5 gives each side half of any extra width.
        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(0);
        jSplitPane1.setResizeWeight(0.5);
        jScrollPane4.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Placeholder model of five strings; the constructor then binds this list's elements to
        // the system family names.
        fontFamilyList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Only one family can be selected at a time, matching the single familyName value it is
        // bound to.
        fontFamilyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane4.setViewportView(fontFamilyList);
        
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The scroll pane starts at 168 pixels wide and can grow without limit, and the label
        // row's trailing gap stretches with it.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                .add(jPanel4Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(168, Short.MAX_VALUE)))));
        // Vertically: a container gap, the label, a related gap, then the list, which starts at
        // 173 pixels and can grow.
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)));
        
        jSplitPane1.setLeftComponent(jPanel4);
        
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Placeholder model; the constructor binds this list's elements to editingFont.fontNames.
        fontNameList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(fontNameList);
        
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Unlike the family panel, the name list's scroll pane has no leading container gap and
        // starts at 169 pixels wide.
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .add(jLabel1)
                .addContainerGap(169, Short.MAX_VALUE))
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)));
        
        jSplitPane1.setRightComponent(jPanel5);
        
        // The size list never scrolls sideways and always shows its vertical bar.
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Placeholder model; the constructor binds this list's elements to the fifteen standard
        // sizes.
        sizeList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(sizeList);
        
        // Slider range 8 to 288 with a default of 12, which the size binding replaces once a font
        // is set.
        sizeSlider.setMaximum(288);
        sizeSlider.setMinimum(8);
        // Vertical, so it stands beside the size list in the size panel's horizontal sequence.
        sizeSlider.setOrientation(JSlider.VERTICAL);
        sizeSlider.setValue(12);
        
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Size panel: the label, then the size field at 108 pixels preferred width, then the list
        // and slider side by side, with the slider held at its preferred width so only the list
        // widens.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel5)
                .add(GroupLayout.TRAILING, sizeField, GroupLayout.DEFAULT_SIZE, 108, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sizeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));
        // The slider and list share one parallel group, both starting at 143 pixels high and
        // stretching together.
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(sizeSlider, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE))));
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The split pane takes the growing width, from 357 pixels, while the size panel stays at
        // its preferred width on the right.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        
        add(jPanel1, BorderLayout.CENTER);
        
        // Check box and preview texts come from the JXFontChooser resource map under the keys
        // given, not from literals.
        boldCheckbox.setText(ApplicationContext.getInstance().getResourceMap(JXFontChooser.class).getString("boldCheckbox.text"));
        // Zero margins keep the two check boxes tight against each other and their text.
        boldCheckbox.setMargin(new Insets(0, 0, 0, 0));
        italicCheckbox.setText(ApplicationContext.getInstance().getResourceMap(JXFontChooser.class).getString("italicCheckbox.text"));
        italicCheckbox.setMargin(new Insets(0, 0, 0, 0));
        // A 20-column, 5-row text area with line wrapping holds the preview text; the listener in
        // setEditingFont replaces its font.
        previewLabel.setColumns(20);
        previewLabel.setLineWrap(true);
        previewLabel.setRows(5);
        previewLabel.setText(ApplicationContext.getInstance().getResourceMap(JXFontChooser.class).getString("previewLabel.text"));
        jScrollPane2.setViewportView(previewLabel);
        
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The 399-pixel growing gap after the italic check box keeps both boxes at the left edge,
        // while the preview scroll pane below spans the full width from 525 pixels.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(boldCheckbox)
                .add(6, 6, 6)
                .add(italicCheckbox)
                .addContainerGap(399, Short.MAX_VALUE))
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(boldCheckbox)
                .add(italicCheckbox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)));
        
        add(jPanel2, BorderLayout.SOUTH);
    }
    
    
                
    
        // GEN-END:initComponents
        
        
        
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JCheckBox boldCheckbox;
        /**
         * Raw JList fields; the elements of all three lists come from bindings made in the
         * constructor.
         */
        private JList fontFamilyList;
        private JList fontNameList;
        private JCheckBox italicCheckbox;
        private JLabel jLabel1;
        private JLabel jLabel5;
        private JLabel jLabel6;
        private JPanel jPanel1;
        private JPanel jPanel2;
        private JPanel jPanel3;
        private JPanel jPanel4;
        private JPanel jPanel5;
        private JScrollPane jScrollPane1;
        private JScrollPane jScrollPane2;
        private JScrollPane jScrollPane3;
        private JScrollPane jScrollPane4;
        private JSplitPane jSplitPane1;
        /**
         * The preview text area whose font follows editingFont's real font.
         */
        private JTextArea previewLabel;
        private JTextField sizeField;
        private JList sizeList;
        private JSlider sizeSlider;
        // End of variables declaration//GEN-END:variables
        
        
    }
