/*
 * Two integer type codes, TYPE_SYSTEM as 1 and TYPE_USER as 2.
 */
package com.ralbetro.constan;

public class Constans {
    public static final int TYPE_SYSTEM=1;
    public static final int TYPE_USER=2;
}
