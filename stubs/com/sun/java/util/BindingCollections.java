/*
 * Stand-in for the pre-release Beans Binding collections helper, which no registry serves. It
 * hands on to org.jdesktop.observablecollections (beansbinding 1.2.1).
 */
package com.sun.java.util;

import java.util.List;

import org.jdesktop.observablecollections.ObservableCollections;

public class BindingCollections {
    /** A list that tells bindings of its elements when it changes. */
    public static <E> List<E> observableList(List<E> list) {
        return ObservableCollections.observableList(list);
    }
}
