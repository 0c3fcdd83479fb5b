/*
 * Mutable int masks: A is bit 3 (8), and NOA is 255 − 8 = 247, computed once at class load.
 */
package com.elnenor.image;

public class BitMasks {

    public static int A = 1 << 3;
    public static int ALL = 255;
    public static int NOA = ALL - A;

}
