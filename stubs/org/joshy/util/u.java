/*
 * Stand-in for the author's small logging helper, which no registry serves.
 */
package org.joshy.util;

public class u {
    /** Prints the value on its own line; a Throwable prints its stack trace. */
    public static void p(Object o) {
        if (o instanceof Throwable) {
            ((Throwable) o).printStackTrace();
        } else {
            System.out.println(o);
        }
    }
}
