/*
 * Swing panel that edits the shapes selected on a DrawingCanvas: position and size, text, paints,
 * bounds lock, font, alignment, border stroke and drop shadow. Simple properties go through a
 * PropertyManager. It is given editor components with property names in the constructor and later
 * receives the canvas selection. Shadow edits go through a private buffer Shadow that the widgets
 * are bound to; its property-change listener copies values onto every selected BoxNode, as the
 * border combo's action listener does with the stroke picked. Selection changes flow the other
 * way: the canvas listener refreshes the editors and loads the first node's shadow into the
 * buffer. The constructor runs first, and setDrawingCanvas must be called before any
 * selection-dependent edit, because those listeners read the canvas field.
 */
package flush;

import application.ApplicationContext;

import com.sun.java.util.BindingCollections;

import flush.canvas.DrawingCanvas;
import flush.doc.Layer;
import flush.geom.BoxNode;
import flush.geom.Shadow;
import flush.geom.TextNode;
import flush.util.Multiplier;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.beans.binding.Binding;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXColorSelectionButton;
import org.jdesktop.swingx.color.ColorUtil;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.PinstripePainter;
import org.jdesktop.swingx.util.PaintUtils;
import org.joshy.util.u;

import strokebuilder.StrokeBuilderPanel;

/**
 * Keeps no copy of node state besides the shadow buffer; the paint buttons and listeners read the
 * canvas's selection set fresh on each event or paint.
 */
public class PropertyPanel extends JPanel {
    /**
     * Null until setDrawingCanvas. The paint buttons and the border listener test for null, but
     * the shadow listener and color handlers read it without a check, so setDrawingCanvas must run
     * before those edits happen.
     */
    private DrawingCanvas canvas;
    private Layer layer;
    private AnimationManager anim;

    /**
     * Receives each editor paired with a bean property name and value type in the constructor, and
     * the current selection set through updateEditors.
     */
    private PropertyManager pm;
    /**
     * Intermediate shadow that the shadow widgets bind to; it is never attached to a node, and its
     * listener copies its values out to the selection.
     */
    private Shadow bufferShadow;
    
    public PropertyPanel() {
        initComponents();
        // These casts rely on initComponents creating both buttons as JXButton, even though the
        // fields are declared as JButton.
        JXButton bgb = (JXButton) bgButton;
        JXButton fgb = (JXButton) fgButton;
        
        // Both buttons draw the paint of the first selected node inside a color-well frame; the
        // two subclasses differ only in which BoxNode paint getNodePaint returns.
        bgb.setBackgroundPainter(new PaintPickerButtonPainter() {
            public Paint getNodePaint() {
                // toArray()[0] takes whichever node the set iterates first; doPaint calls this
                // only after confirming the selection is non-empty, so index 0 exists.
                return ((BoxNode) canvas.getSelectedNodes().toArray()[0]).getBackgroundPaint();
            }
        });
        fgb.setBackgroundPainter(new PaintPickerButtonPainter() {
            public Paint getNodePaint() {
                return ((BoxNode) canvas.getSelectedNodes().toArray()[0]).getForegroundPaint();
            }
        });
        // Foreground painters that draw nothing replace the buttons' own, so nothing is painted
        // over the well.
        bgb.setForegroundPainter(new Painter() {
            public void paint(Graphics2D g, Object o, int w, int h) { }
        });
        fgb.setForegroundPainter(new Painter() {
            public void paint(Graphics2D g, Object o, int w, int h) { }
        });

        
        // The name and type given with each editor tell PropertyManager which node property that
        // component shows and edits; x, y, width and height are all typed double.
        pm = new PropertyManager();
        pm.setParentComponent(this);
        pm.registerEditor(textField,"text",String.class);
        pm.registerEditor(xField,"x",double.class);
        pm.registerEditor(yField,"y",double.class);
        pm.registerEditor(wField,"width",double.class);
        pm.registerEditor(hField,"height",double.class);        
        pm.registerEditor(bgButton,"backgroundPaint",Paint.class);
        pm.registerEditor(fgButton,"foregroundPaint",Paint.class);

        pm.registerEditor(lockBoundsCheckbox, "boundsLocked", boolean.class);
        pm.registerEditor(fontButton, "font", Font.class);
        
        // Binding the enum constants replaces the four "Item" strings that initComponents put in
        // the combo's model, so the combo's items are HorizontalAlign values matching the
        // registered type.
        Binding hab = new Binding(Arrays.asList(TextNode.HorizontalAlign.values()), null, halignCombo, "elements");
        hab.bind();
        pm.registerEditor(halignCombo, "horizontalAlign", TextNode.HorizontalAlign.class);
        Binding vab = new Binding(Arrays.asList(TextNode.VerticalAlign.values()), null, valignCombo, "elements");
        vab.bind();
        pm.registerEditor(valignCombo, "verticalAlign", TextNode.VerticalAlign.class);
        
        //shadow
        bufferShadow = new Shadow();
        // Each shadow widget is bound to one bufferShadow property; a widget edit lands in
        // bufferShadow and reaches the nodes through the listener further down.
        Binding sb = new Binding(bufferShadow, "${visible}",shadowEnabled,"selected");
        sb.bind();
        Binding sa = new Binding(bufferShadow, "${alpha}",shadowOpacity,"value");
        // The factor 255.0 pairs with the opacity slider's 0–255 range set in initComponents, so a
        // float alpha of 1.0 sits at slider value 255 and 0.0 at 0.
        sa.setConverter(new Multiplier(Float.class, 255.0, Integer.class));
        sa.bind();
        // The label shows the buffer's unscaled alpha after a leading space, so full opacity reads
        // as 1.0 here, not 255.
        Binding sav = new Binding(bufferShadow, " ${alpha}",shadowAlphaValue,"text");
        sav.bind();
        
        // angle is stored in radians, the slider shows degrees
        Binding sang = new Binding(bufferShadow, "${angle}",shadowAngle,"value");
        // 180/π is the number of degrees in one radian: an angle of π/4, about 0.785, gives 45, the
        // slider's initial value.
        sang.setConverter(new Multiplier(Double.class, 180 / Math.PI, Integer.class));
        sang.bind();
        // This label reads the slider rather than the buffer, so it shows degrees, while the alpha
        // and offset labels show raw buffer values.
        Binding sangv = new Binding(shadowAngle," ${value}",shadowAngleValue,"text");
        sangv.bind();
        
        Binding soffb = new Binding(bufferShadow, "${offset}",shadowOffset,"value");
        // A factor of 10.0 against the slider's default 0–100 range covers offsets 0 to 10 in
        // tenths: an offset of 2.5 sits at slider value 25.
        soffb.setConverter(new Multiplier(Float.class, 10.0, Integer.class));
        soffb.bind();
        Binding soffbv = new Binding(bufferShadow, " ${offset}",shadowOffsetValue,"text");
        soffbv.bind();
        
        // The shadow color is shown as the background of the shadowColor button.
        Binding sco = new Binding(bufferShadow, "${color}",shadowColor,"background");
        sco.bind();
        
        // Width is bound with no converter, so the slider's 1–30 range is the width range
        // directly.
        Binding sdb = new Binding(bufferShadow, "${width}",shadowDepth,"value");
        sdb.bind();
        Binding sdbv = new Binding(bufferShadow, " ${width}",shadowDepthValue,"text");
        sdbv.bind();
        
        // Any bufferShadow change writes visible, width, alpha, angle and offset to every selected
        // node together, so moving one slider gives all selected nodes the same values for all
        // five. Returns at once on an empty selection, and while a selection change loads the
        // buffer.
        bufferShadow.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if(isUpdatingBG || canvas.getSelectedNodes().isEmpty()) { return; }
                for(BoxNode nd : canvas.getSelectedNodes()) {
                    nd.getShadow().setVisible(bufferShadow.isVisible());
                    nd.getShadow().setWidth(bufferShadow.getWidth());
                    nd.getShadow().setAlpha(bufferShadow.getAlpha());
                    nd.getShadow().setAngle(bufferShadow.getAngle());
                    nd.getShadow().setOffset(bufferShadow.getOffset());
                }
            }
        });
        
        
        // border style
        // Observable so that strokes added later by the custom dialog show up in borderCombo
        // through the elements binding below.
        List<BasicStroke> strokes = BindingCollections.observableList(new ArrayList<BasicStroke>());
        strokes.add(new BasicStroke(1));
        strokes.add(new BasicStroke(3));
        strokes.add(new BasicStroke(5));
        // Sentinel for the "Custom..." entry, kept last in the list and compared with ==. JComboBox
        // selects by equals, so its cap, join and miter limit differ from every other stroke's.
        final BasicStroke custom = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1);
        strokes.add(custom);
        
        new Binding(strokes, null, borderCombo, "elements").bind();
        
        // A single renderer instance serves every cell, so stk is reset on each call and carries
        // that cell's stroke from getListCellRendererComponent to the paintComponent call that
        // follows.
        borderCombo.setRenderer(new DefaultListCellRenderer() {
            private Stroke stk;
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if(value == custom) { 
                    stk = null;
                    return super.getListCellRendererComponent(list, "Custom...", index, isSelected, cellHasFocus);
                } else {
                    stk = (Stroke) value;
                }
                // The string is never drawn for stroke cells, because paintComponent below
                // replaces the label painting, but it still sets the label's preferred size and
                // therefore the cell width.
                return super.getListCellRendererComponent(list, "asdfasdfasdf", index, isSelected, cellHasFocus);
            }

            @Override
            protected void paintComponent(Graphics g) {
                // Example: in a cell 20 pixels high the line runs across the full width at y = 10.
                // Drawing on a created copy of the Graphics keeps the stroke from carrying over
                // into the Graphics the list passes in.
                if(stk == null) {
                    super.paintComponent(g);
                } else {
                    g.setColor(getBackground());
                    g.fillRect(0,0,getWidth(),getHeight());
                    g.setColor(Color.BLACK);
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setStroke(stk);
                    g2.drawLine(0,getHeight()/2,getWidth(),getHeight()/2);
                    g2.dispose();
                }
            }
        });
        borderCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Identity check against the sentinel, which never reaches a node; any other pick
                // sets its stroke on the selection, even when it was the entry already shown.
                if(borderCombo.getSelectedItem() == custom) {
                    u.p("open a custom dialog");
                    // The cast requires the panel's window to be a JDialog. Because the dialog is
                    // modal, this handler stays inside setVisible(true) until Close hides it, so
                    // the "after" message prints only once the dialog is gone.
                    final JDialog dialog = new JDialog((JDialog)SwingUtilities.getWindowAncestor(PropertyPanel.this),"Custom Border",true);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.getContentPane().setLayout(new BorderLayout());
                    final StrokeBuilderPanel sbp = new StrokeBuilderPanel();
                    dialog.getContentPane().add(sbp,BorderLayout.CENTER);
                    JButton close = new JButton("Close");
                    close.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            BasicStroke stroke = sbp.getStroke();
                            u.p("new stroke = "  + stroke);
                            // Inserting at size()-1 keeps the Custom sentinel last: with four
                            // entries the new stroke goes to index 3 and the sentinel moves to 4.
                            // The combo shows the new stroke and the selection gets it.
                            strokes.add(strokes.size()-1, stroke);
                            borderCombo.setSelectedItem(stroke);
                            setSelectedStroke(stroke);
                            dialog.dispose();
                        }
                    });
                    dialog.getContentPane().add(close,BorderLayout.SOUTH);
                    dialog.pack();
                    dialog.setVisible(true);
                    u.p("after");
                } else {
                    setSelectedStroke((BasicStroke) borderCombo.getSelectedItem());
                }
            }

            // The canvas is null until setDrawingCanvas.
            private void setSelectedStroke(BasicStroke stroke) {
                if(canvas != null) {
                    for(BoxNode nd : canvas.getSelectedNodes()) {
                        nd.setStroke(stroke);
                    }
                }
            }
        });
        
        
        
        
        // Starts the editors with an empty selection, the same call the selection listener makes
        // later with the canvas's real set.
        pm.updateEditors(new HashSet<BoxNode>());
    }

    
    /**
     * Draws a color-well frame, then fills a 5-pixel inset either with pinstripes or with a node
     * paint; subclasses choose the paint through getNodePaint.
     */
    abstract class PaintPickerButtonPainter extends PinstripePainter<JXButton> {
        BufferedImage img;
        public PaintPickerButtonPainter() {
            // Gray stripes at 45, shown inside the well when nothing is selected.
            super(Color.GRAY, 45);
            // Loads the color-well image from the SwingX resources. On failure the exception is
            // only logged and img stays null, so doPaint skips the frame but still fills the
            // interior.
            try {
                img = ImageIO.read(JXColorSelectionButton.class.
                    getResource("/org/jdesktop/swingx/color/colorwell.png"));
            } catch (Exception ex) {
                u.p(ex);
            }
        }
        public void doPaint(Graphics2D g, JXButton object, int width, int height) {
            if(img != null) {
                Insets ins = new Insets(5,5,5,5);
                ColorUtil.tileStretchPaint(g, object, img, ins);
            }
            
            // nothing selected: show the pinstripe pattern inside the well
            if(canvas == null || canvas.getSelectedNodes().isEmpty()) {
                g.translate(5,5);
                super.doPaint(g,object,width-10,height-10);
                g.translate(-5,-5);
                return;
            }
           Paint pt = getNodePaint();
           // Example: for bgButton at its 124-pixel layout width and a height of 30, the gradient
           // is fitted to 124 by 30 and the filled interior is 114 by 20, starting at (5, 5).
           pt = PaintUtils.resizeGradient(pt,width,height);
           g.setPaint(pt);
            g.fillRect(5,5,width-10,height-10);
            
           
        }
        public abstract Paint getNodePaint();
    }

    public void setCurrentLayer(Layer layer) {
        this.layer = layer;
    }
    
    public void setAnimationManager(AnimationManager anim) {
        this.anim = anim;
    }
    
    /**
     * True only while the selection listener loads the editors and the shadow buffer; the two
     * color-button handlers and the shadow listener return early while it is set, so loading a
     * new selection does not write colors or shadows back onto the nodes.
     */
    private boolean isUpdatingBG = false;
    /**
     * Each call adds one more selectedNodes listener to the given canvas; a canvas that was set
     * earlier keeps its listener.
     */
    public void setDrawingCanvas(final DrawingCanvas canvas) {
        this.canvas = canvas;
        pm.setCanvas(canvas);
        this.canvas.addPropertyChangeListener("selectedNodes", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Editors refresh before the shadow is copied, and the flag covers both.
                isUpdatingBG = true;
                pm.updateEditors(canvas.getSelectedNodes());
                
                // copy the first selected node's shadow into the buffer
                if(!canvas.getSelectedNodes().isEmpty()) {
                    // Only the first node the set iterates is read, so with several nodes selected
                    // the shadow widgets show that node's values.
                    BoxNode nd = canvas.getSelectedNodes().iterator().next();
                    bufferShadow.setVisible(nd.getShadow().isVisible());
                    bufferShadow.setWidth(nd.getShadow().getWidth());
                    bufferShadow.setAlpha(nd.getShadow().getAlpha());
                    bufferShadow.setAngle(nd.getShadow().getAngle());
                    bufferShadow.setOffset(nd.getShadow().getOffset());
                    bufferShadow.setColor(nd.getShadow().getColor());
                }
                isUpdatingBG = false;
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        fgColorButton = new JXColorSelectionButton();
        bgColorButton = new JXColorSelectionButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel19 = new JLabel();
        jLabel3 = new JLabel();
        textField = new JTextField();
        bgButton = new JXButton();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        fgButton = new JXButton();
        jLabel6 = new JLabel();
        lockBoundsCheckbox = new JCheckBox();
        jLabel7 = new JLabel();
        halignCombo = new JComboBox<Object>();
        fontButton = new JButton();
        jLabel8 = new JLabel();
        valignCombo = new JComboBox<Object>();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jLabel12 = new JLabel();
        xField = new JTextField();
        yField = new JTextField();
        hField = new JTextField();
        wField = new JTextField();
        jPanel1 = new JPanel();
        shadowEnabled = new JCheckBox();
        shadowDepth = new JSlider();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        shadowAngle = new JSlider();
        shadowColor = new JButton();
        jLabel15 = new JLabel();
        jLabel16 = new JLabel();
        shadowOpacity = new JSlider();
        jLabel17 = new JLabel();
        shadowOffset = new JSlider();
        shadowDepthValue = new JLabel();
        shadowAngleValue = new JLabel();
        shadowAlphaValue = new JLabel();
        shadowOffsetValue = new JLabel();
        borderCombo = new JComboBox<Object>();
    
        // Labels and initial texts are looked up by component key in the ApplicationContext
        // resource map for PropertyPanel; bgColorButton and jLabel19 get literal text instead.
        fgColorButton.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jXColorSelectionButton2.text"));
        fgColorButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fgColorButtonPropertyChange(evt);
            }
        });
    
        bgColorButton.setText("jXColorSelectionButton1");
        bgColorButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                bgColorButtonPropertyChange(evt);
            }
        });
    
        jLabel1.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel1.text"));
    
        jLabel2.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel2.text"));
    
        jLabel19.setText("jLabel19");
    
        jLabel3.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel3.text"));
    
        textField.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jTextField1.text"));
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textFieldActionPerformed(evt);
            }
        });
    
        bgButton.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("paintButton.text"));
        bgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bgButtonActionPerformed(evt);
            }
        });
    
        jLabel4.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel4.text"));
    
        jLabel5.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel5.text"));
    
        fgButton.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("fgButton.text"));
        fgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fgButtonActionPerformed(evt);
            }
        });
    
        jLabel6.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel6.text"));
    
        lockBoundsCheckbox.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("lockBoundsCheckbox.text"));
        lockBoundsCheckbox.setMargin(new Insets(0, 0, 0, 0));
    
        jLabel7.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel7.text"));
    
        // The constructor replaces these four strings when it binds the HorizontalAlign values to
        // the combo's elements.
        halignCombo.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    
        fontButton.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("fontButton.text"));
    
        jLabel8.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel8.text"));
    
        valignCombo.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    
        jLabel9.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel9.text"));
    
        jLabel10.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel10.text"));
    
        jLabel11.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel11.text"));
    
        jLabel12.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel12.text"));
    
        xField.setColumns(4);
        xField.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jTextField1.text"));
    
        yField.setColumns(4);
        yField.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jTextField2.text"));
    
        hField.setColumns(4);
        hField.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jTextField3.text"));
    
        wField.setColumns(4);
        wField.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jTextField4.text"));
    
        jPanel1.setBorder(BorderFactory.createTitledBorder(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jPanel1.border.title")));
    
        shadowEnabled.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowEnabled.text"));
        shadowEnabled.setMargin(new Insets(0, 0, 0, 0));
    
        // Range 1–30, starting at 5; since the width binding has no converter, this is the shadow
        // width range itself.
        shadowDepth.setMaximum(30);
        shadowDepth.setMinimum(1);
        shadowDepth.setValue(5);
        shadowDepth.setPreferredSize(new Dimension(80, 29));
    
        jLabel13.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel13.text"));
    
        jLabel14.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel14.text"));
    
        // Range 0–360 degrees, starting at 45, which pairs with the degrees-per-radian converter
        // on the angle binding.
        shadowAngle.setMaximum(360);
        shadowAngle.setValue(45);
        shadowAngle.setPreferredSize(new Dimension(80, 29));
    
        shadowColor.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowColor.text"));
    
        jLabel15.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel15.text"));
    
        jLabel16.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel16.text"));
    
        // The 0–255 range matches the 255.0 factor on the alpha binding.
        shadowOpacity.setMaximum(255);
        shadowOpacity.setPreferredSize(new Dimension(80, 29));
    
        jLabel17.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("jLabel17.text"));
    
        // Offset keeps JSlider's default 0–100 range, which the factor of 10 maps to offsets from
        // 0 to 10.
        shadowOffset.setPreferredSize(new Dimension(80, 29));
    
        shadowDepthValue.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowDepthValue.text"));
    
        shadowAngleValue.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowAngleValue.text"));
    
        shadowAlphaValue.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowAlphaValue.text"));
    
        shadowOffsetValue.setText(ApplicationContext.getInstance().getResourceMap(PropertyPanel.class).getString("shadowOffsetValue.text"));
    
        // The shadow box has three columns: labels, then the sliders and the color button, then
        // the value labels. The sliders share a non-resizable parallel group with maximum size
        // Short.MAX_VALUE, so they all take the same width.
        final GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(shadowEnabled))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(2, jLabel15)
                            .add(2, jLabel16)
                            .add(2, jLabel17)
                            .add(2, jLabel14)
                            .add(2, jLabel13))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(shadowColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(shadowDepth, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(shadowAngle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(shadowOpacity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(shadowOffset, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(6, 6, 6)
                                .add(shadowAngleValue))
                            .add(jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(shadowDepthValue))
                            .add(jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(shadowAlphaValue))
                            .add(jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(shadowOffsetValue)))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // One row per slider; the angle value label sits beside a nested group that holds both the
        // angle row and the color row.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(shadowEnabled)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel13)
                    .add(shadowDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(shadowDepthValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel14)
                            .add(shadowAngle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(6, 6, 6)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel15)
                            .add(shadowColor)))
                    .add(shadowAngleValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel16)
                    .add(shadowOpacity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(shadowAlphaValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(shadowOffsetValue)
                    .add(jLabel17)
                    .add(shadowOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    
        // The constructor replaces these strings with the observable stroke list through the
        // elements binding.
        borderCombo.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    
        // From top to bottom: lock checkbox, the x/y/width/height grid, paint buttons, border
        // combo, text field, font button, alignment combos, and the shadow box, which spans the
        // panel's full width.
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(2, jLabel8)
                            .add(2, jLabel7))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, valignCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, halignCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(lockBoundsCheckbox)
                    .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(jLabel5)
                            .add(16, 16, 16)
                            .add(fgButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(jLabel4)
                            .add(16, 16, 16)
                            .add(bgButton, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
                    .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(jLabel3)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(textField))
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(jLabel6)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(borderCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                    .add(jLabel10)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(wField, 0, 0, Short.MAX_VALUE))
                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                    .add(jLabel9)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(xField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(2, jLabel12)
                                .add(2, jLabel11))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(hField)
                                .add(yField))))
                    .add(fontButton))
                .addContainerGap(38, Short.MAX_VALUE))
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lockBoundsCheckbox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel9)
                            .add(xField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel10)
                            .add(wField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel11)
                            .add(yField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel12)
                            .add(hField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(bgButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(fgButton))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(borderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(fontButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(halignCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(valignCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void fgButtonActionPerformed(ActionEvent evt) {
    }

    private void bgButtonActionPerformed(ActionEvent evt) {
    }

    private void textFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Acts only on the button's background property and takes the event's new value as the color.
     * It sets that color as the foreground paint of every selected node, then repaints the canvas.
     * It does nothing while isUpdatingBG is set, when the selection is empty, or when the new
     * value is null.
     */
    private void fgColorButtonPropertyChange(PropertyChangeEvent evt) {
        if("background".equals(evt.getPropertyName())) {
            if(isUpdatingBG) { return; }
            if(canvas.getSelectedNodes().isEmpty()) { return; }
            Color color = (Color) evt.getNewValue();
            if(color != null) {
                for(BoxNode r : canvas.getSelectedNodes()) {
                    r.setForegroundPaint(color);
                }
                canvas.repaint();
            }
        }
    }

    /**
     * Same checks as fgColorButtonPropertyChange, but the color becomes each selected node's
     * background paint.
     */
    private void bgColorButtonPropertyChange(PropertyChangeEvent evt) {
        if("background".equals(evt.getPropertyName())) {
            if(isUpdatingBG) { return; }
            if(canvas.getSelectedNodes().isEmpty()) { return; }
            Color color = (Color) evt.getNewValue();
            if(color != null) {
                for(BoxNode r : canvas.getSelectedNodes()) {
                    r.setBackgroundPaint(color);
                }
                canvas.repaint();
            }
        }
    }


    /**
     * Declared as JButton, but initComponents always creates a JXButton, which the constructor's
     * casts rely on.
     */
    private JButton bgButton;
    private JXColorSelectionButton bgColorButton;
    /**
     * Raw type; after construction its items are the BasicStroke instances of the stroke list,
     * including the Custom sentinel.
     */
    private JComboBox borderCombo;
    private JButton fgButton;
    private JXColorSelectionButton fgColorButton;
    private JButton fontButton;
    private JTextField hField;
    private JComboBox halignCombo;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JCheckBox lockBoundsCheckbox;
    private JLabel shadowAlphaValue;
    private JSlider shadowAngle;
    private JLabel shadowAngleValue;
    private JButton shadowColor;
    private JSlider shadowDepth;
    private JLabel shadowDepthValue;
    private JCheckBox shadowEnabled;
    private JSlider shadowOffset;
    private JLabel shadowOffsetValue;
    private JSlider shadowOpacity;
    private JTextField textField;
    private JComboBox valignCombo;
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;

}
