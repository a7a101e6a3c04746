package com.eltelor.dts.client.subset;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.util.DTSRequest;

/**
 * The SubsetServer requests SubsetQuery does not offer (yet), sent through SubsetQuery's own
 * request path.
 */
class SubsetCalls extends SubsetQuery
{
	private ServerConnection srvr;

	SubsetCalls(ServerConnection srvr)
	{
		this.srvr = srvr;
		setVersion("DTS:020");
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}

	Object call(String type, Object... nameValues) throws DTSException
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType(type);
		for (int i = 0; i < nameValues.length; i += 2)
		{
			req.setParameter((String) nameValues[i], nameValues[i + 1]);
		}
		return sendRequest(req);
	}

	Subset fetchByName(String name) throws DTSException
	{
		return (Subset) call("fetch", "by", "name", "subsetName", name);
	}

	Subset fetchById(int id) throws DTSException
	{
		return (Subset) call("fetch", "by", "id", "subsetId", id);
	}

	DTSTransferObject[] preview(int subsetId, String expr, int type) throws DTSException
	{
		PreviewOptions o = new PreviewOptions();
		o.setSubsetId(subsetId);
		o.setSubsetExpression(expr);
		o.setPreviewType(type);
		return (DTSTransferObject[]) call("fetchSubsetPreview", "options", o);
	}

	boolean update(SubsetUpdate u) throws DTSException
	{
		return (Boolean) call("update", "subsetUpdate", u);
	}
}
