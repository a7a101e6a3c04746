package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Receives the ClassifyEvents of a ClassifyQuery.
 */
public interface ClassifyListener extends EventListener
{
	public void classifyActionOccurred(ClassifyEvent e);
}
