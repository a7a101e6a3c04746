package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Receives the ConceptEvents of a concept query.
 */
public interface ConceptListener extends EventListener
{
	public void conceptActionOccurred(ConceptEvent e);
}
