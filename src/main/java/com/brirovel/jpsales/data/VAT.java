/*
 * Holds a single tax ratio as a public double field.
 */
package com.brirovel.jpsales.data;

public class VAT {
    public double  ratio;
}
