package flush;

import application.ApplicationContext;

import flush.canvas.DrawingCanvas;
import flush.geom.BoxNode;
import flush.geom.NodeUndoableEdit;
import flush.geom.TextNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.EditableFont;
import org.jdesktop.swingx.JXFontChooser;
import org.jdesktop.swingx.editors.Paint2PropertyEditor;
import org.joshy.util.u;

/**
 * Handles the user interface for the properties panel and gives custom editor 
 * for each control type. No properties on the nodes will be affected unless
 * the user initiates a change from this class.
 */
public class PropertyManager {
	private DrawingCanvas canvas;
	/**
	 * editors, props and types are parallel lists; registerEditor keeps index i of each describing
	 * the same editor, property and type.
	 */
	List<JComponent> editors;
	List<String> props;
	List<Class> types;
	/**
	 * Listeners bound by the last updateEditors call, kept so they can be detached before the next
	 * binding.
	 */
	List<CustomListener> customListeners = new ArrayList<CustomListener>();

	public PropertyManager() {
		editors = new ArrayList();
		props = new ArrayList<String>();
		types = new ArrayList<Class>();
	}

	public void setCanvas(DrawingCanvas canvas) {
		this.canvas = canvas;
	}

	public void setParentComponent(Component parent) {
		this.parent = parent;

	}

	public void registerEditor(JComponent comp, String property, Class type) {
		editors.add(comp);
		props.add(property);
		types.add(type);
	}


	/**
	 * Updates all of the editors so that they match the current selected nodes.
	 * For instance is there is only one node selected, all of the editors should
	 * contain the x property for that one node. If there are multiple items 
	 * selected having different x values, none of them should display anything.
	 * 
	 * If a property exists for the currently nodes but has different values 
	 * for each node then the editor is blanked.
	 * */
	void updateEditors(Set<BoxNode> selectedNodes) {
		//clear the listeners since they will be rebound
		for (CustomListener cl : customListeners) {
			// Each binding adds a new listener to the editor. Without removing the old ones, one
			// user action would write the value once for every earlier selection change.
			cl.remove();
		}
		customListeners.clear();

		// With nothing selected every editor is disabled and no listener is bound.
		if (selectedNodes.isEmpty()) {
			for (JComponent c : editors) {
				c.setEnabled(false);
			}
		} else {
			for (int i = 0; i < editors.size(); i++) {
				JComponent comp = editors.get(i);
				String prop = props.get(i);
				Class type = types.get(i);
				// An editor stays enabled only if every selected node has a getter for the
				// property; one node without it disables the editor.
				if (allHaveProperty(selectedNodes, prop, type)) {
					comp.setEnabled(true);
					bindEditorValue(comp, selectedNodes, prop, type);
				} else {					
					setEditorDisabled(comp);
				}

			}
		}
	}

	private void setEditorDisabled(JComponent comp) {
		comp.setEnabled(false);
	}

	/**
	 * Compares the property across all nodes; prev ends up as the value shown when allSame stays
	 * true.
	 */
	private void bindEditorValue(JComponent comp, Set<BoxNode> nodes, 
		String property, Class type) {

		//check for value
		Object prev = null;
		boolean allSame = true;
		boolean first = true;
		for (BoxNode n : nodes) {
			Object value = PropertyUtils.getPropertyValue(n, property);
			if (first) {
				prev = value;
				first = false;
			}
			if (prev != value) {
				if (value != null) {
					//if the previous value does not equal the 
					//current value, then fail
					if (!value.equals(prev)) {
						allSame = false;
					}
				} else if (prev != null) {
					//if one value is non-null and the other 
					//is null then fail
					allSame = false;
					break;
				}
			}
		}
		if (comp instanceof JTextField) {
			JTextField tf = (JTextField)comp;
			if (allSame) {
				tf.setText(prev + "");
			} else {
				// Mixed values leave the field blank.
				tf.setText("");
			}
			TextFieldActionListener tfl = new TextFieldActionListener(tf, 
				property, type);
			tf.addActionListener(tfl);
			customListeners.add(tfl);
		}
		// The button shows no value; clicking it opens an editor dialog.
		if (comp instanceof JButton) {
			JButton btn = (JButton)comp;
			JButtonPropertyEditorActionListener l = 
				new JButtonPropertyEditorActionListener(btn, property, type);
			btn.addActionListener(l);
			customListeners.add(l);
		}
		if (comp instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox)comp;
			// Ticked only when every selected node holds true.
			cb.setSelected(allSame && Boolean.TRUE.equals(prev));
			SelectedComponentActionListener l = 
				new SelectedComponentActionListener(cb, property, type);
			cb.addActionListener(l);
			customListeners.add(l);
		}
		if (comp instanceof JComboBox) {
			JComboBox cb = (JComboBox)comp;
			SelectedComponentActionListener l = 
				new SelectedComponentActionListener(cb, property, type);
			// The listener is attached before the selection is set, so a changed selection fires
			// it and writes prev back to every selected node unless isUpdating() is true.
			cb.addActionListener(l);
			if (allSame) {
				cb.setSelectedItem(prev);
			}
			customListeners.add(l);
		}
	}

	/**
	 * While true, the action listeners ignore events, so code that fills the editors can set it to
	 * avoid writing values back.
	 */
	boolean updating = false;

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
	private Window parentWindow;
	private Component parent;
	private FlushFrame flushFrame;

	/**
	 * Opens a dialog editor for Paint and Font properties; a click on any other type does nothing.
	 */
	class JButtonPropertyEditorActionListener implements ActionListener, CustomListener {
		private Class type;
		private String prop;
		private JButton btn;

		public JButtonPropertyEditorActionListener(
			JButton btn, String prop, Class type) {
			this.btn = btn;
			this.prop = prop;
			this.type = type;
		}

		public void actionPerformed(ActionEvent event) {
			// A new edit per click: its before state is set when the editor is built, its after
			// state when Close is pressed.
			final NodeUndoableEdit edit = new NodeUndoableEdit();

			if (this.type == Paint.class) {
				showDialog(getPaintEditor(edit), "Paint Editor", edit);
			}
			if (this.type == Font.class) {
				showDialog(getFontEditor(edit), "Fonts", edit);
			}
		}

		private JComponent getFontEditor(final NodeUndoableEdit edit) {

			// The before state is taken before any listener can change the nodes, so undo returns
			// to the state from when the dialog opened.
			edit.setBeforeState(canvas.getSelectedNodes());
			final JXFontChooser chooser = new JXFontChooser();
			Font font = null;
			if(canvas.getSelectedNodes().isEmpty() == false &&
					canvas.selectionContainsOnly(TextNode.class)) {
				// With several text nodes, the font shown is that of whichever node the set yields
				// first.
				font = ((TextNode)canvas.getSelectedNodes().toArray()[0]).getFont();
			}
			chooser.setEditingFont(new EditableFont(font));
			// The starting font is set before this listener is added, so seeding the chooser
			// writes nothing to the nodes.
			chooser.addPropertyChangeListener("editingFont", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					Font fnt = chooser.getEditingFont().getRealFont();
					u.p("font updated: " + fnt);
					if (canvas.getSelectedNodes().isEmpty() == false) {
						for (BoxNode r : canvas.getSelectedNodes()) {
							if(r instanceof TextNode) {
								// In a mixed selection only TextNodes receive the font; other
								// nodes keep theirs.
								PropertyUtils.setPropertyValue(r, prop, fnt, type);
							}
						}
						canvas.repaint();
					}
				}
			});
			return chooser;
		}

		private JComponent getPaintEditor(final NodeUndoableEdit edit) {
			final Paint2PropertyEditor ed = new Paint2PropertyEditor();

			Paint paint = null;
			if (!canvas.getSelectedNodes().isEmpty()) {
				//selected some nodes, so fill in the first props
				paint = (Paint) PropertyUtils.getPropertyValue(canvas.getSelectedNodes().toArray(new BoxNode[0])[0], prop);
			} else {
				// With nothing selected the editor starts at blue, and changes reach no node.
				paint = Color.BLUE;
			}
			ed.setValue(paint);

			edit.setBeforeState(canvas.getSelectedNodes());
			// Added after setValue so seeding the editor with the current paint does not write it
			// to the nodes.
			ed.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if (canvas.getSelectedNodes().isEmpty() == false) {
						for (BoxNode r : canvas.getSelectedNodes()) {
							PropertyUtils.setPropertyValue(
								r, prop, ed.getValue(), type);
						}
						canvas.repaint();
					}
					//update the image on the button
					btn.repaint();
				}
			});
			Component comp = ed.getCustomEditor();
			return (JComponent)comp;
		}


		public void showDialog(JComponent comp, String title, final NodeUndoableEdit edit) {
			// The parent's window must be a JDialog or this cast throws ClassCastException. The
			// dialog is modeless, so showDialog returns at once.
			final JDialog dialog = new JDialog((JDialog)SwingUtilities.getWindowAncestor(parent), title);
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(comp, BorderLayout.CENTER);

			JButton close = new JButton("Close");
			// The undo edit is recorded only from this button; closing the dialog from its window
			// frame disposes of it and records nothing.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent act) {
					dialog.dispose();
					edit.setAfterState(canvas.getSelectedNodes());
					UndoManager undoManager = ((FlushApp)ApplicationContext.getInstance().getApplication()).getUndoManager();
					undoManager.addEdit(edit);
				}
			});
			close.setDefaultCapable(true);
			dialog.getRootPane().setDefaultButton(close);
			panel.add(close, BorderLayout.SOUTH);

			dialog.getContentPane().add(panel);
			dialog.pack();
			dialog.show();
		}

		public void remove() {
			this.btn.removeActionListener(this);
			this.btn = null;
			this.prop = null;
			this.type = null;
		}
	}

	class AbstractListener {
		public void setValue(Object value, String property, Class type) {
			// Text is parsed for float, double and String properties, e.g. "1.5" with float.class
			// becomes 1.5f. Unparsable text throws NumberFormatException out of the action
			// listener.
			Object targetValue = null;
			if (value instanceof String) {
				//handle the numeric types
				if (type == float.class) {
					targetValue = Float.parseFloat((String)value);
				}
				if (type == double.class) {
					targetValue = Double.parseDouble((String)value);
				}
				//handle non numeric types that are not Object
				if (type == String.class) {
					targetValue = value;
				}
			}
			if ((value instanceof Boolean) && ((type == Boolean.class) || (type == boolean.class))) {
				targetValue = value;
			}
			// Any other pairing passes the raw value on, and the setter lookup decides whether it
			// applies.
			if (targetValue == null) {
				u.p("warning. didn't map the type properly!!!");
				u.p("couldn't map: " + value + " to a " + type);
				//fall thru. try to use the whole object
				targetValue = value;
			}
			// The value goes to every selected node, not only those whose values were shown.
			for (BoxNode r : canvas.getSelectedNodes()) {
				PropertyUtils.setPropertyValue(r, property, targetValue, type);
			}
		}
	}

	class SelectedComponentActionListener extends AbstractListener implements ActionListener, CustomListener {

		private Class type;
		private String property;
		private Component bt;

		public SelectedComponentActionListener(Component bt, String property, Class type) {
			this.bt = bt;
			this.property = property;
			this.type = type;
		}

		public void actionPerformed(ActionEvent event) {
			if (isUpdating()) {
				return;
			}
			if (canvas.getSelectedNodes().isEmpty()) {
				return;
			}

			if (bt instanceof AbstractButton) {
				// JCheckBox is an AbstractButton, so its selected flag arrives here as a Boolean.
				setValue(((AbstractButton)bt).isSelected(), property, type);
			}
			if (bt instanceof JComboBox) {
				setValue(((JComboBox)bt).getSelectedItem(), property, type);
			}

			canvas.repaint();
		}

		public void remove() {
			if (bt instanceof AbstractButton) {
				((AbstractButton)bt).removeActionListener(this);
			}
			if (bt instanceof JComboBox) {
				((JComboBox)bt).removeActionListener(this);
			}
			property = null;
			bt = null;
			type = null;
		}
	}

	class TextFieldActionListener extends AbstractListener implements ActionListener, CustomListener {

		private Class type;
		private String property;
		private JTextField tf;

		public TextFieldActionListener(JTextField tf, String property, Class type) {
			this.tf = tf;
			this.property = property;
			this.type = type;
		}

		/**
		 * A JTextField fires this on Enter, so typed text is applied only then.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (isUpdating()) {
				return;
			}
			if (canvas.getSelectedNodes().isEmpty()) {
				return;
			}

			setValue(tf.getText(), property, type);

			canvas.repaint();
		}

		public void remove() {
			tf.removeActionListener(this);
			property = null;
			tf = null;
		}
	}

	/**
	* Does every box have the property?
	* @param nodes  the boxes to test
	* @param property  the property to test for
	* @param type class indicating type of property optional. Ex: Boolean.class
	* @return true if every box has that property
	*/
	private boolean allHaveProperty(Set<BoxNode> nodes, String property, Class type) {
		// An empty set yields true; updateEditors handles the empty selection first.
		for (BoxNode n : nodes) {
			if (PropertyUtils.hasProperty(n, property, type) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Used by the editors to notify the listener that they are no longer valid
	 * and should unbind themselves from anything. Listeners should not hang
	 * around if they have no chance of reference or updating anything.
	 */
	private interface CustomListener {
		/**
		 * The editor component is now invalid.
		 */
		public void remove();
	}
}
