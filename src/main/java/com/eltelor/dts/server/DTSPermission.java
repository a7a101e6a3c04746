/*
 * Holds one user's access type, namespace ids and user name, fixed at construction. The vector is
 * stored as passed, not copied, so callers share it.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;

import java.util.Vector;

/**
 * Contains permission (authorization) info for a given user connection.
 */
public class DTSPermission implements Permissions
{
  private String access_type;
  /**
   * DTSUsers passes null here for read and invalid access; for write access it holds namespace ids
   * as strings.
   */
  private Vector namespaceIds;
  private String username;

  public DTSPermission (String access_type, Vector namespaceIds, String username)
  {
    this.access_type = access_type;
    this.namespaceIds = namespaceIds;
    this.username = username;
  }

  public String getAccessType()
  {
    return access_type;
  }

  public Vector getNamespaceIds()
  {
    return namespaceIds;
  }

  public String getUsername()
  {
    return username;
  }
}
