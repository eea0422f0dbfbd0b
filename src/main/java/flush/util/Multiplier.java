/*
 * Converts a Float or Double source value to an Integer by multiplying it by factor and
 * truncating, and converts back by dividing an Integer by factor. The source and target classes
 * given at construction choose the branches; any other pairing returns null.
 */
package flush.util;

import javax.beans.binding.BindingConverter;

import org.joshy.util.u;

/**
 * Converts from one sourceValue to another by multiplying by a given factor.
 */

public class Multiplier extends BindingConverter {
    private double factor;
    private Class srcClass;
    private Class dstClass;
    public Multiplier(Class srcClass, double factor, Class dstClass) {
        this.srcClass = srcClass;
        this.factor = factor;
        this.dstClass = dstClass;
    }
    
    /**
     * Reads the source as a float or double into v, then truncates v*factor toward zero; for
     * example, factor 10 and 2.57 give 25.7, returned as 25. A failed cast or a null value is
     * caught, passed to u.p, and null is returned.
     */
    public Object sourceToTarget(Object sourceValue) {
        u.p("converting stt = " + sourceValue);
        try {
            double v = 0.0;
            if(srcClass == Float.class) {
                Float f = (Float) sourceValue;
                v = f.floatValue();
            }
            if(srcClass == Double.class) {
                Double f = (Double) sourceValue;
                v = f.doubleValue();
            }
            if(dstClass == Integer.class && (srcClass == Float.class || srcClass == Double.class)) {
                return new Integer((int)(v*factor));
            }
        } catch (Throwable t) {
            u.p(t);
        }
        return null;
    }

    /**
     * Reads an Integer target and divides it by factor, so 25 with factor 10 gives 2.5 in the
     * source class; if dstClass is not Integer, v stays 0.0 and that is what gets divided.
     */
    public Object targetToSource(Object targetValue) {
        try {
            u.p("converting ttts = " + targetValue);
            double v = 0.0;
            if(dstClass == Integer.class) {
                Integer i = (Integer) targetValue;
                v = i.intValue();
            }
            if(srcClass == Float.class) {
                return new Float(v/factor);
            }
            if(srcClass == Double.class) {
                return new Double(v/factor);
            }
            
        } catch (Throwable t) {
            u.p(t);
        }
        return null;
    }
}
