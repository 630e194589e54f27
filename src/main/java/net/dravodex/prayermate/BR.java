/*
 * Integer identifiers 0, 1 and 2 for three named binding variables.
 */
package net.dravodex.prayermate;

public class BR {
    public static final int _all = 0;

    public static final int imageid = 1;

    public static final int textaf = 2;
}
