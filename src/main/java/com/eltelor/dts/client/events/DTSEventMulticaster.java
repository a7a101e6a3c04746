/*
 * Combines ClassifyListeners into a binary tree of multicasters, so a single field can hold any
 * number of them. add joins two listeners and drops nulls; remove rebuilds the tree without one
 * listener.
 */
package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Chains listeners into one: each multicaster passes an event to both of its halves.
 */
public class DTSEventMulticaster implements ClassifyListener
{
	protected final EventListener a;
	protected final EventListener b;

	protected DTSEventMulticaster(EventListener a, EventListener b)
	{
		this.a = a;
		this.b = b;
	}

	/**
	 * Listener a is notified before listener b.
	 */
	public void classifyActionOccurred(ClassifyEvent e)
	{
		((ClassifyListener)a).classifyActionOccurred(e);
		((ClassifyListener)b).classifyActionOccurred(e);
	}

	public static ClassifyListener add(ClassifyListener a, ClassifyListener b)
	{
		return (ClassifyListener)addInternal(a, b);
	}

	public static ClassifyListener remove(ClassifyListener l, ClassifyListener oldl)
	{
		return (ClassifyListener)removeInternal(l, oldl);
	}

	protected static EventListener addInternal(EventListener a, EventListener b)
	{
		if (a == null) return b;
		if (b == null) return a;
		return new DTSEventMulticaster(a, b);
	}

	protected static EventListener removeInternal(EventListener l, EventListener oldl)
	{
		// Removing from null, or removing the listener itself, leaves nothing. A listener that is
		// not found returns the same tree unchanged, and only the branches that changed are
		// rebuilt.
		if (l == oldl || l == null) return null;
		if (l instanceof DTSEventMulticaster) {
			DTSEventMulticaster m = (DTSEventMulticaster)l;
			if (oldl == m.a) return m.b;
			if (oldl == m.b) return m.a;
			EventListener a2 = removeInternal(m.a, oldl);
			EventListener b2 = removeInternal(m.b, oldl);
			if (a2 == m.a && b2 == m.b) return m;
			return addInternal(a2, b2);
		}
		return l;
	}
}
