/*
 * Package-private LinkedList subclass that ValueRequiredValidator uses to test membership while
 * ignoring letter case.
 */
package com.mitatix.apigateway.annotation;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Creates a list of objects that can search within the list
 * ignoring case sensitivity.
 * 
 *
 * @param <E>
 */
class ListIgnoreCase<E> extends LinkedList {

    public ListIgnoreCase(Collection c) {
        super();
        this.addAll(c);
    }

    /**
     * Compares the String.valueOf form of each element, so a non-string element matches by its
     * toString and a null element matches the text "null". An empty list gives false.
     */
    public boolean containsIgnoreCase(String str) {
        for (Object string : this) {
            if (String.valueOf(string).equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }
}
