/*
 * Holds a catalog kind's id and name; HomeAct passes the name to AppManager to load that kind's
 * apps.
 */
package com.alrevia.data.serapp;

/**
 * A kind (group) of apps in the catalog.
 */
public class Kind {

    private long id;
    private String name;

    public Kind(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
