/*
 * An event carrying a classification step id and the namespace it concerns, alongside the source
 * that EventObject keeps.
 */
package com.eltelor.dts.client.events;

import java.util.EventObject;

/**
 * A step of a classification: 2100 started, 2101 succeeded, 2102 failed.
 */
public class ClassifyEvent extends EventObject
{
	private int id;
	private int namespaceId;

	public ClassifyEvent(Object source, int id, int namespaceId)
	{
		super(source);
		this.id = id;
		this.namespaceId = namespaceId;
	}

	public int getID()
	{
		return id;
	}

	public int getNamespaceId()
	{
		return namespaceId;
	}
}
