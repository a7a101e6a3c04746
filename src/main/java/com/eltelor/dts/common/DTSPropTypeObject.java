package com.eltelor.dts.common;

/**
 * Serializable transfer object for PropType. Normally this object does
 * not exist on server side, instead concept descriptor object is converted
 * into this transfer object and sent over rmi. It holds serialized data
 * that can be recognized by the targer server Con object.
 *
 */
public class DTSPropTypeObject extends DTSTransferObject {
    public DTSPropTypeObject() {
    }

    /**
     * Arguments are passed unchanged to the superclass constructor.
     */
    public DTSPropTypeObject(int id, String code, String name, int namespace_id) {
        super(id, code, name, namespace_id);
    }

    public String getValueSize() {
        return valueSize;
    }

    public void setValueSize(String valueSize) {
        this.valueSize = valueSize;
    }

    public String getAttachesTo() {
        return attachesTo;
    }

    public void setAttachesTo(String attachesTo) {
        this.attachesTo = attachesTo;
    }

    public String getContainsIndex() {
        return containsIndex;
    }

    public void setContainsIndex(String containsIndex) {
        this.containsIndex = containsIndex;
    }

    /**
     * All three values are Strings, including the size. Each starts as the empty string, so the
     * getters return "" rather than null until set.
     */
    private String valueSize = "";
    private String attachesTo = "";
    private String containsIndex = "";
}
