package com.eltelor.dts.common;

/**
 * Transfer object for a DTS object (id, code, name, namespace id). It is a JavaBean, so that it
 * travels in a DTSRequest or DTSResponse.
 */
public class DTSTransferObject {
    private int id;
    private String code;
    private String name;
    private int namespaceId;

    public DTSTransferObject() {
    }

    public DTSTransferObject(int id, String code, String name, int namespaceId) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.namespaceId = namespaceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }
}
