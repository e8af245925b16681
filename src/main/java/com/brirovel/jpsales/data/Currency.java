/*
 * Pairs a currency title with a double ratio, both public and mutable.
 */
package com.brirovel.jpsales.data;

public class Currency {
    public double  ratio;
    public String title;
}
