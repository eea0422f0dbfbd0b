/*
 * Stand-in for the pre-release Beans Binding converter, which no registry serves. Binding hands
 * it to beansbinding 1.2.1 as an org.jdesktop.beansbinding.Converter.
 */
package javax.beans.binding;

public abstract class BindingConverter {
    public abstract Object sourceToTarget(Object value);

    public abstract Object targetToSource(Object value);
}
