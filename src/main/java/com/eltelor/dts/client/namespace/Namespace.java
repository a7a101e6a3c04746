package com.eltelor.dts.client.namespace;

/**
 * DTS Namespace with name, id, code, authority, type and
 * content version.
 * 
 *
 */
public class Namespace implements Cloneable
{
	// Local namespaces have ids in a reserved range.
	public static int LOCAL_NAMESPACE_ID_THRESHOLD = 0x8000;
	/**
	 * Local namespace ids run from LOCAL_NAMESPACE_ID_THRESHOLD (32768) up to this maximum
	 * (65535).
	 */
	public static int MAXIMUM_NAMESPACE_ID = 0xFFFF;
	
	private String name;
	private int id;
	private String code;
	private Authority authority;
	private ContentVersion contentVersion;
	private NamespaceType namespaceType;
	private int linkedNamespaceId;
	private boolean writable;
	
	private boolean  local;

	public Namespace (String namespaceName, int namespaceId, String namespaceCode, Authority pAuthority,
		NamespaceType nsType, boolean isWritable, boolean isLocal)
	{
		// -1 marks a namespace that is not linked, as getLinkedNamespaceId reports.
		this(namespaceName, namespaceId, namespaceCode, pAuthority, nsType, -1, isWritable, isLocal);
	}
	
	/**
	 * For linked namespaces
	 * @param pLinkedNamespaceId id of the linked namespace
	 */
	public Namespace (String namespaceName, int namespaceId, String namespaceCode, Authority pAuthority,
		NamespaceType nsType, int pLinkedNamespaceId, boolean isWritable, boolean isLocal)
	{
		name = namespaceName;
		id = namespaceId;
		code = namespaceCode;
		authority = pAuthority;
		namespaceType  = nsType;
		linkedNamespaceId = pLinkedNamespaceId;
		writable = isWritable;
		local = isLocal;
	}

	// ----------------------------------------------------------------------
	/**
	 * returns clone of this object
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// The authority is cloned, but the namespace type and content version are shared between
		// this object and the copy.
		Namespace clone = (Namespace) super.clone();
		clone.setAuthority( (Authority) getAuthority().clone());
		clone.setNamespaceType( getNamespaceType());
		return clone;
	}

	/**
	 * Returns name of namespace.
	 */
	public String getName() { return name; }
	
	public void setName (String pName)
	{
		name = pName;
	}

	/**
	 * Returns id of namespace.
	 */
	public int getId() { return id; }
	
	public void setId (int pId)
	{
		id = pId;
	}

	/**
	 * String identifier of namespace
	 */
	public String getCode() { return code; }
	
	public void setCode (String pCode)
	{
		code = pCode;
	}

	/**
	 * Sets the id from a relative id. For local namespaces, a relative id
	 * below @see Namespace#LOCAL_NAMESPACE_ID_THRESHOLD gets the threshold added.
	 */
	public void setRelativeId (int id)
	{
		// For a local namespace an id below the threshold gets the threshold added, e.g. 5 becomes
		// 32773. Any other id is taken as it is.
		if (isLocal())
		{
			if (id < LOCAL_NAMESPACE_ID_THRESHOLD)
			{
				setId(id + LOCAL_NAMESPACE_ID_THRESHOLD);
			}
			else
			{
				setId(id);
			}
		}
		else
		{
			setId(id);
		}
	} // end setRelativeId()

	/**
	 * Relative id starts at 0 for local namespaces.
	 * 0 in this case equals to @see Namespace#LOCAL_NAMESPACE_ID_THRESHOLD.
	 * Return id will be the normal id for namespace that are not local.
	 * @return id minus threshold for local namespaces.
	 */
	public int getRelativeId()
	{
		int id = getId(); 
		if (isLocal())
		{
			// Inverse of setRelativeId: a local id of 32773 returns 5. Ids below the threshold,
			// and all non-local ids, are returned unchanged.
			if (id >= LOCAL_NAMESPACE_ID_THRESHOLD)
			{
				id -= LOCAL_NAMESPACE_ID_THRESHOLD;
			}
		}
		return id;
	} // end getRelativeId()

	public void setAuthority (Authority pAuthority)
	{
		authority = pAuthority;
	}
	
	/**
	 * Gets namespace authority information
	 */
    public Authority getAuthority() {
		return authority;
	}

	public void setNamespaceType (NamespaceType pNamespaceType)
	{
		namespaceType = pNamespaceType;
	}

	/**
	 * Namespace type
	 */
	public NamespaceType getNamespaceType() {
		return namespaceType;
	}
	
	/**
	 * Returns linked namespace id
	 * @return - linked namespace id if this is linked namespace, otherwise returns -1
	 */
	public int getLinkedNamespaceId () { return linkedNamespaceId; }

	/**
	 * Sets whether namespace is writable
	 * @param pWritable true if namespace is writable
	 */
	public void setWritable (boolean pWritable)
	{
		writable = pWritable;
	}
	
	/**
	 * Returns true if namespace is a writable
	 * @return boolean if namespace is a writable
	 */
	public boolean isWritable () { return writable; }

    /**
	 * Returns true if this is a local namespace
	 * @return boolean true if local namespace
	 */
	public boolean isLocal() { return local; }

	/**
	 * ContentVersion for this namespace
	 */
	public ContentVersion getContentVersion () { return contentVersion; }

	public void setContentVersion (ContentVersion pContentVersion)
	{
		contentVersion = pContentVersion;
	}

    /**
     * Two Namespaces are equal if their id, code and name are equal
     * and the id is not -1.
     *
     * @param o the comparison object.
     * @return true if the objects are equal. False otherwise.
     * @see java.lang.Object#hashCode()
     */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Namespace)) return false;
		
		Namespace ns = (Namespace) o;
		if (id != ns.id) return false;
		// An id of -1 means the namespace is not yet identified, so two such objects are equal
		// only when they are the same instance.
		if (id == -1) return false;  // Can't compare cause don't know if its same namespace
		if (!code.equals(ns.code)) return false;
		if (!name.equals(ns.name)) return false;
				
		return true;
	}
	 
	/**
	 * Hash code of a namespace.  Only id is used in hashcode computation.
	 * 
	 * @return This objects hashcode.
	 * @see java.lang.Object#hashCode()
	 */ 
	public  int  hashCode() {
		// Consistent with equals, because equal namespaces always share an id.
		return id;
	 }
	
	// ----------------------------------------------------------------------
	/**
	 * returns string with keys and values for this object
	 */
	public String toString() {
		// Format is name (code, id), or name (code, id, versionName) when a content version is
		// set.
		String s = name + " (" + code + ", " + id;
		if (contentVersion != null)
			s += ", " + contentVersion.getName() + ")";
		else
			s += ")";
		return s;
	}

} // end class Namespace
