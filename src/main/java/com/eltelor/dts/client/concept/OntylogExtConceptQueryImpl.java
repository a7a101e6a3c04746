/*
 * Concrete query that both factory methods build; it stores the server connection given to its
 * constructor and returns it from getServerConnection.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

final class OntylogExtConceptQueryImpl extends OntylogExtConceptQuery {
    
	private ServerConnection srvr;
  /**
   * Package visible.
   */
  OntylogExtConceptQueryImpl(ServerConnection serverConnect) {
    // Passing true here means the one-argument factory always gets a query with the fetch cache
    // on.
    this(serverConnect, true);  // fetch cache on by default.
  }
    
  /**
   * Package visible.
   */
  OntylogExtConceptQueryImpl(ServerConnection serverConnect, boolean fetchCache) {
    super(serverConnect, fetchCache);    
    srvr = serverConnect;
  }

  @Override
  protected ServerConnection getServerConnection() {
	return srvr;
  }
   
}
