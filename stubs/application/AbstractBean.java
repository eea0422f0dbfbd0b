/*
 * Stand-in for the pre-release application framework's AbstractBean, which no registry serves. It
 * hands on to its released successor, org.jdesktop.application.AbstractBean (appframework 1.0.3).
 */
package application;

public class AbstractBean extends org.jdesktop.application.AbstractBean {
}
