package com.eltelor.dts.db;

import java.util.ArrayList;

/**
 * One user of a UserManager user list: name, password and the ids (Integer) of the namespaces
 * the user may write. In the XML list (XStream) each user is a dtsuser element:
 * <pre>
 * &lt;list&gt;
 *   &lt;dtsuser&gt;
 *     &lt;username&gt;alice&lt;/username&gt;
 *     &lt;password&gt;secret&lt;/password&gt;
 *     &lt;namespaces&gt;&lt;int&gt;1&lt;/int&gt;&lt;/namespaces&gt;
 *   &lt;/dtsuser&gt;
 * &lt;/list&gt;
 * </pre>
 */
public class UserAttribute {
    private String username;
    private String password;
    private ArrayList namespaces = new ArrayList();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList getNamespaces() {
        return namespaces;
    }

    public void addNamespaceId(Integer id) {
        namespaces.add(id);
    }
}
