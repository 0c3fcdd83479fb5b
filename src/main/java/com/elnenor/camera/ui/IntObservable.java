/*
 * Holds an int and notifies observers with the new value, but Observable only delivers when the
 * value actually changed.
 */
package com.elnenor.camera.ui;

import java.util.Observable;

public class IntObservable extends Observable {

    private int value = 0;

    public IntObservable() {
    }

    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            setChanged();
        }
        super.notifyObservers(value);
    }
}
