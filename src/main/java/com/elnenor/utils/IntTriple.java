/*
 * Mutable holder for three int values, used through public fields.
 */
package com.elnenor.utils;

public class IntTriple {
    public int first;
    public int second;
    public int third;
}
