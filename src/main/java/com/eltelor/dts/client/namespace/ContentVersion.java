package com.eltelor.dts.client.namespace;

import com.eltelor.dts.client.common.DTSObject;

import java.util.Date;

/**
 * Content Version is part of DTS namespace.
 * 
 *
 */
public class ContentVersion extends DTSObject
{
	private Date releaseDate;  // Could be null
	
	public ContentVersion (String name, int id, String code, int relativeId, Date releaseDate)
	{
		// relativeId is handed to DTSObject. Only the release date is kept here.
		super (name, id, code, relativeId);
		this.releaseDate = releaseDate;
	}
	
	/**
	 * Date when the content version was released
	 */
	public Date getReleaseDate() { return releaseDate; }

	// ----------------------------------------------------------------------
	/**
	 * returns string with keys and values for this object
	 */
	public String toString() {
		// A null release date prints as "null", and relativeId is not included.
		return ("name=" + getName() + " id=" + getId() + " code=" + getCode() +
			" releaseDate=" + releaseDate);
	} // end toString()
}
