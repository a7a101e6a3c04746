package com.eltelor.dts.client.match;

/**
 * A silo: a named set of names that the match component searches.
 */
public class Silo {
    private String name;
    private int id;

    public Silo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
