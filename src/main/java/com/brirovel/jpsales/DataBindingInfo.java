/*
 * Declares an empty class whose only member is a public no-argument constructor.
 */
package com.brirovel.jpsales;

public class DataBindingInfo {

    public DataBindingInfo() {
    }
}
