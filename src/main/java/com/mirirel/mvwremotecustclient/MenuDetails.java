/*
 * Describes one menu entry; toString trims menu_string, which must be non-null before display.
 */
package com.mirirel.mvwremotecustclient;

public class MenuDetails {
    int nMenuCode;
    int nLeftImage;
    int nRightImage;
    String menu_string;

    @Override
    public String toString() {
        return menu_string.trim();
    }

}
