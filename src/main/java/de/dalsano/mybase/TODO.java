/*
 * Declares an empty public class with no fields or methods.
 */
package de.dalsano.mybase;

public class TODO {
    
}
