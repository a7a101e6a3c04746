package com.eltelor.graph.dag;

/**
 * What a dag node carries: a name and the object it stands for.
 */
public class MetaData {
    private String name;
    private Object metaObject;

    public MetaData(String name, Object metaObject) {
        this.name = name;
        this.metaObject = metaObject;
    }

    public String name() {
        return name;
    }

    public Object getMetaObject() {
        return metaObject;
    }
}
