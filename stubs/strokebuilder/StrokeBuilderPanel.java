/*
 * Stand-in for the separate stroke builder component, which no registry serves: plain Swing
 * controls for what a BasicStroke takes (width, cap, join, dash lengths).
 */
package strokebuilder;

import java.awt.BasicStroke;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class StrokeBuilderPanel extends JPanel {
    private static final String[] CAPS = {"Butt", "Round", "Square"};
    private static final String[] JOINS = {"Miter", "Round", "Bevel"};

    private final JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(2.0, 0.0, 100.0, 1.0));
    private final JComboBox<String> capCombo = new JComboBox<String>(CAPS);
    private final JComboBox<String> joinCombo = new JComboBox<String>(JOINS);
    /** Dash lengths separated by spaces or commas; empty for a solid line. */
    private final JTextField dashField = new JTextField(8);

    public StrokeBuilderPanel() {
        setLayout(new GridLayout(0, 2, 4, 4));
        add(new JLabel("Width"));
        add(widthSpinner);
        add(new JLabel("Cap"));
        add(capCombo);
        add(new JLabel("Join"));
        add(joinCombo);
        add(new JLabel("Dash"));
        add(dashField);
    }

    /** The cap and join indexes follow BasicStroke's constants: CAP_BUTT 0, JOIN_MITER 0. */
    public BasicStroke getStroke() {
        float width = ((Number) widthSpinner.getValue()).floatValue();
        String[] parts = dashField.getText().trim().split("[\\s,]+");
        float[] dash = null;
        if (parts[0].length() > 0) {
            dash = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                dash[i] = Float.parseFloat(parts[i]);
            }
        }
        return new BasicStroke(width, capCombo.getSelectedIndex(), joinCombo.getSelectedIndex(), 10f, dash, 0f);
    }
}
