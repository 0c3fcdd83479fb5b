/*
 * Holds the serializable int id, read and written through a plain getter and setter, that saved
 * entries share.
 */
package com.elnenor.beauty.data;

import java.io.Serializable;

/**
 * Base of the saved shape and makeup entries: an id that BaseInfoCache.findById looks up.
 */
public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
