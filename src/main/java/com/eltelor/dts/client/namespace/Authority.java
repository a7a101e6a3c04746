package com.eltelor.dts.client.namespace;

/**
 * The authority (owner) of a namespace: an id and a description.
 */
public class Authority implements Cloneable
{
	private String description;
	private int id;

	public Authority (String description, int id)
	{
		this.description = description;
		this.id = id;
	}

	public String getDescription() { return description; }

	public int getId() { return id; }

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String toString() {
		return description + " (" + id + ")";
	}
}
