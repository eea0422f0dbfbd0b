/*
 * Stand-in for the pre-release Beans Binding API, which no registry serves. Each binding hands on
 * to its released successor, beansbinding 1.2.1: ELProperty for the source expression, SwingBindings
 * for the "elements" of a JList or JComboBox, an AutoBinding for the rest. Own code stands only
 * where the two APIs differ: a null source expression means the source object itself, the
 * "selectedElement" of a JList, and the number types the old API converted by itself.
 */
package javax.beans.binding;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.beansbinding.ObjectProperty;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyHelper;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.swingbinding.SwingBindings;

public class Binding {
    private final Object source;
    private final String sourceExpression;
    private final Object target;
    private final String targetProperty;
    private BindingConverter converter;

    public Binding(Object source, String sourceExpression, Object target, String targetProperty) {
        this.source = source;
        this.sourceExpression = sourceExpression;
        this.target = target;
        this.targetProperty = targetProperty;
    }

    public void setConverter(BindingConverter converter) {
        this.converter = converter;
    }

    public void bind() {
        Property sourceProperty = sourceExpression == null ? ObjectProperty.create() : ELProperty.create(sourceExpression);
        if ("elements".equals(targetProperty)) {
            if (target instanceof JList) {
                SwingBindings.createJListBinding(AutoBinding.UpdateStrategy.READ, source, sourceProperty, (JList) target).bind();
            } else {
                SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ, source, sourceProperty, (JComboBox) target).bind();
            }
            return;
        }
        Property property = target instanceof JList ? new SelectedElement() : BeanProperty.create(targetProperty);
        org.jdesktop.beansbinding.Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, source, sourceProperty, target, property);
        final Class sourceType = numberType(sourceProperty, source);
        final Class targetType = numberType(property, target);
        if (converter != null) {
            binding.setConverter(new Converter() {
                public Object convertForward(Object value) {
                    return converter.sourceToTarget(value);
                }

                public Object convertReverse(Object value) {
                    return converter.targetToSource(value);
                }
            });
        } else if (sourceType != null && targetType != null && sourceType != targetType) {
            binding.setConverter(new Converter() {
                public Object convertForward(Object value) {
                    return toNumber((Number) value, targetType);
                }

                public Object convertReverse(Object value) {
                    return toNumber((Number) value, sourceType);
                }
            });
        }
        binding.bind();
    }

    private static Class numberType(Property property, Object bean) {
        if (!property.isWriteable(bean)) return null;
        Class type = property.getWriteType(bean);
        if (type == int.class || type == Integer.class) return Integer.class;
        if (type == float.class || type == Float.class) return Float.class;
        if (type == double.class || type == Double.class) return Double.class;
        return null;
    }

    private static Object toNumber(Number value, Class type) {
        if (type == Integer.class) return value.intValue();
        if (type == Float.class) return value.floatValue();
        return value.doubleValue();
    }

    /**
     * The selected element of a JList, read and written; an empty selection is unreadable, so a
     * cleared list pushes nothing into the source.
     */
    private static class SelectedElement extends PropertyHelper<JList, Object> implements ListSelectionListener {
        private JList list;

        public Class<?> getWriteType(JList list) {
            return Object.class;
        }

        public Object getValue(JList list) {
            return list.getSelectedValue();
        }

        /** A value the list does not hold clears the selection. */
        public void setValue(JList list, Object value) {
            list.setSelectedValue(value, true);
            if (value == null || !value.equals(list.getSelectedValue())) {
                list.clearSelection();
            }
        }

        public boolean isReadable(JList list) {
            return !list.isSelectionEmpty();
        }

        public boolean isWriteable(JList list) {
            return true;
        }

        protected void listeningStarted(JList list) {
            this.list = list;
            list.addListSelectionListener(this);
        }

        protected void listeningStopped(JList list) {
            list.removeListSelectionListener(this);
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                firePropertyStateChange(new PropertyStateEvent(this, list, true, null,
                        isReadable(list) ? list.getSelectedValue() : PropertyStateEvent.UNREADABLE, false, true));
            }
        }
    }
}
