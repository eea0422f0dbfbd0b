/*
 * Stand-in for the pre-release application framework's ApplicationContext, which no registry
 * serves. It hands on to its released successor, org.jdesktop.application (appframework 1.0.3).
 */
package application;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class ApplicationContext {
    private static final ApplicationContext instance = new ApplicationContext();

    public static ApplicationContext getInstance() {
        return instance;
    }

    /** The launched application, or the framework's placeholder before a launch. */
    public Application getApplication() {
        return Application.getInstance();
    }

    /** Reads resources/ClassName.properties beside the class, as the framework does. */
    public ResourceMap getResourceMap(Class cls) {
        return getApplication().getContext().getResourceMap(cls);
    }
}
