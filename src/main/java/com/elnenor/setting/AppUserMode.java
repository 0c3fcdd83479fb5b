/*
 * Two user modes, each pairing a lowercase string key with a numeric id: male is 1 and female is
 * 0.
 */
package com.elnenor.setting;

public enum AppUserMode {

    male("male", 1),
    female("female", 0);

    private String mode;
    private int id;

    AppUserMode(String mode, int id) {
        this.mode = mode;
        this.id = id;
    }

    public String mode() {
        return mode;
    }

    public int id() {
        return id;
    }
}
