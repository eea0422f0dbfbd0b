/*
 * Reads, writes and probes bean-style properties by reflection, turning a property name into a
 * method name: "get" or "is" plus the name with its first letter upper-cased for getters, "set"
 * plus the same for setters. Methods are found with getMethod, so only public ones, inherited ones
 * included, are seen. A failed lookup or call is logged through u.p and yields false, null or no
 * change instead of an exception.
 */
package flush;

import java.lang.reflect.Method;

import org.joshy.util.u;

/**
 * Utility class to get properties from objects.
 */
public class PropertyUtils {
	/**
	 * Tries the "get" form first, then the "is" form; for "visible" either getVisible or isVisible
	 * makes this true.
	 */
	public static boolean hasProperty(Object o, String property) {
		if(hasProperty(o, property, null)) {
			return true;
		}
		return hasProperty(o, property, Boolean.class);
	}

	/**
	 * The type only chooses the prefix: boolean or Boolean gives "is", and anything else, null
	 * included, gives "get". The return type of the found method is not checked.
	 */
	public static boolean hasProperty(Object o, String property, Class type) {
		String methName = getGetterMethodName(property, type);

		try {
			o.getClass().getMethod(methName);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Capitalizes the first letter of the property string
	 */
	private static String capitalize(String prop) {
		// For "fill" this gives "Fill".
		return prop.toUpperCase().substring(0, 1) +  prop.substring(1);
	}

	/**
	 * Tries "get" before "is", so when both exist the "get" method wins.
	 */
	public static Object getPropertyValue(Object o, String property) {
		try {
			Method meth = o.getClass().getMethod("get" + capitalize(property));
			return meth.invoke(o);
		} catch (Exception ex) {
			//try for an is method instead
			try {
				Method meth = o.getClass().getMethod("is" + capitalize(property));
				return meth.invoke(o);
			} catch (Exception e) {
				u.p("could not invoke getter for: " + property);
				return null;
			}
		}
	}
	/**
	 * getMethod matches parameter types exactly, so a float property must be passed float.class,
	 * not Float.class; invoke then unboxes a Float value.
	 */
	public static void setPropertyValue(Object o, String property, Object value, Class type) {
		String methName = getSetterMethodName(property);

		try {
			u.p("invoking: " + methName + " on " + o + 
				" with a value of " + value + " and a type of: " + type);
			Method meth = o.getClass().getMethod(methName, type);
			meth.invoke(o, value);
		} catch (Exception ex) {
			u.p("could not invoke setter: " + methName + " on " + o +
				" for value " + value + " with type: " + type);
			u.p(ex);
		}
	}

	/**
	 * The setter's parameter type is taken from the getter's return type, so the setter must
	 * accept exactly what the getter returns.
	 */
	public static void setPropertyValue(Object o, String property, Object value) {
		String methName = getSetterMethodName(property);
		try {
			Method meth = o.getClass().getMethod(methName, getPropertyType(o,property));
			meth.invoke(o, value);
		} catch (Exception ex) {
			u.p("could not invoke setter: " + methName + " on " + o +
				" for value " + value);
			u.p(ex);
		}

	}

	public static Class getPropertyType(Object o, String property) {
		try {
			Method meth = o.getClass().getMethod("get" + capitalize(property));
			return meth.getReturnType();
		} catch (Exception ex) {
			//try for an is method instead
			try {
				Method meth = o.getClass().getMethod("is" + capitalize(property));
				return meth.getReturnType();
			} catch (Exception e) {
				u.p("could not invoke getter for: " + property);
				return null;
			}
		}
	}

	public static String getGetterMethodName(String prop, Class type) {
		String prefix = "get";
		if (type != null) {
			if (type == boolean.class || type == Boolean.class) {
				prefix = "is";
			}
		}

		return prefix + prop.toUpperCase().substring(0, 1) +  prop.substring(1);
	}
	public static String getSetterMethodName(String prop) {
		return "set" + prop.toUpperCase().substring(0, 1) +  prop.substring(1);
	}
}
