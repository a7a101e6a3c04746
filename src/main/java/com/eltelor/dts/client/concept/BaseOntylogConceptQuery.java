/*
 * Adds role-type and kind lookups to the concept query. Role types travel as fetchType messages
 * against the concept DTD with type roleType and are read back through the inherited array and
 * single helpers. Kinds instead go through a DTSRequest passed to sendRequest, and the answered
 * list may hold ready Kind objects or transfer objects that are converted into Kind.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.util.DTSRequest;

import java.util.List;

/**
 * The Ontylog part of the concept queries: role types and kinds, besides the DTS concept
 * queries.
 */
public abstract class BaseOntylogConceptQuery extends DTSConceptQuery
{
	static final String CONCEPT_DTD = "http://eltelor.com/dtd/dts/query/concept.dtd";

	BaseOntylogConceptQuery(ServerConnection serverConnection, boolean online)
	{
		super(serverConnection, online);
	}

	public DTSRoleType[] getAllRoleTypes() throws DTSException
	{
		return getRoleTypes(-1);
	}

	/**
	 * @param namespaceId -1 for every namespace
	 */
	public DTSRoleType[] getRoleTypes(int namespaceId) throws DTSException
	{
		return (DTSRoleType[])array(send(CONCEPT_DTD, "fetchType",
				attribute("type", "roleType") + attribute("namespaceId", Integer.toString(namespaceId)), ""),
				DTSRoleType.class);
	}

	/**
	 * @return the role type, or null when there is none
	 */
	public DTSRoleType findRoleTypeByName(String name, int namespaceId) throws DTSException
	{
		// The three finders differ only in the column the server matches on (NAME, ID or CODE); an
		// id is sent as decimal text.
		return findRoleType("NAME", name, namespaceId);
	}

	public DTSRoleType findRoleTypeById(int id, int namespaceId) throws DTSException
	{
		return findRoleType("ID", Integer.toString(id), namespaceId);
	}

	public DTSRoleType findRoleTypeByCode(String code, int namespaceId) throws DTSException
	{
		return findRoleType("CODE", code, namespaceId);
	}

	/**
	 * The kinds of all namespaces.
	 */
	public Kind[] getAllKinds() throws DTSException
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType("getAllKinds");
		req.setParameter("namespaceId", new Integer(-1));
		List list = (List)sendRequest(req);
		// A null list answers an empty array rather than failing.
		Kind[] kinds = new Kind[list == null ? 0 : list.size()];
		for (int i = 0; i < kinds.length; i++)
		{
			Object o = list.get(i);
			if (o instanceof Kind)
			{
				kinds[i] = (Kind)o;
			}
			else
			{
				// Any element that is not a Kind is cast to DTSTransferObject, so a list holding
				// another type throws ClassCastException; the copy keeps name, id, code and
				// namespace id.
				DTSTransferObject t = (DTSTransferObject)o;
				kinds[i] = new Kind(t.getName(), t.getId(), t.getCode(), t.getNamespaceId(), false);
			}
		}
		return kinds;
	}

	private DTSRoleType findRoleType(String column, String value, int namespaceId) throws DTSException
	{
		// This shares the fetchType request of getRoleTypes but narrows it with a column match
		// built by column() instead of a plain namespace attribute.
		return (DTSRoleType)single(send(CONCEPT_DTD, "fetchType",
				attribute("type", "roleType") + column(column, value, namespaceId), ""));
	}
}
