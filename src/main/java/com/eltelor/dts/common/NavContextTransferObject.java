package com.eltelor.dts.common;

/**
 * Serializable transfer object for NavContextObject. Normally this object does
 * not exist on server side, instead concept descriptor object is converted
 * into this transfer object and sent over rmi. It holds serialized data
 * that can be recognized by the targer server Con object.
 *
 */
public class NavContextTransferObject extends DTSTransferObject {
    public NavContextTransferObject() {
    }

    public NavContextTransferObject(int id, String code, String name, int namespace_id) {
        super(id, code, name, namespace_id);
    }

    /**
     * hasSups and hasSubs are set separately from the parent and children arrays and are not
     * derived from them.
     */
    public boolean isHasSups() {
        return hasSups;
    }

    public void setHasSups(boolean hasSups) {
        this.hasSups = hasSups;
    }

    public boolean isHasSubs() {
        return hasSubs;
    }

    public void setHasSubs(boolean hasSubs) {
        this.hasSubs = hasSubs;
    }

    /**
     * This stores the caller's array itself, so later changes to that array show through. The same
     * holds for setParent.
     */
    public void setChildren(DTSTransferObject[] children) {
        this.children = children;
    }

    public DTSTransferObject[] getChildren() {
        return children;
    }

    public void setParent(DTSTransferObject[] parent) {
        this.parent = parent;
    }

    public DTSTransferObject[] getParent() {
        return parent;
    }

    private DTSTransferObject[] parent;
    private DTSTransferObject[] children;
    private boolean hasSups = false;
    private boolean hasSubs = false;
}
