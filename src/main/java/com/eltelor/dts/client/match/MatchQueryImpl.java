/*
 * Concrete MatchQuery bound to one server connection, which it hands back for queries; each
 * constructor registers two DTD sets, passing on the validate flag.
 */
package com.eltelor.dts.client.match;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.dtd.DTD;

/**
 * MatchQuery implementation bound to a server connection.
 * 
 * 
 */
final class MatchQueryImpl extends MatchQuery {

	private ServerConnection srvr;

    MatchQueryImpl(ServerConnection srvr)
    {
		// The one-argument constructor always validates.
		this(srvr, true);
    }

    MatchQueryImpl(ServerConnection srvr, boolean validate)
    {
        super(validate);
		this.srvr = srvr;
        initializeDtds("http://eltelor.com/dtd/dts/match.dtd", DTD.class,
            "http://eltelor.com/dtd/dts/result.dtd", "result.dtd", validate);
        // This second set covers the matchpack query DTD named in the silo query prologs.
        initializeDtds("http://eltelor.com/dtd/matchpack/query.dtd", com.eltelor.matchpack.dtd.DTD.class,
            "http://eltelor.com/dtd/matchpack/result.dtd",
            "result.dtd", validate);
    }

	protected ServerConnection getServerConnection()
    {
        return this.srvr;
    }
}
