/*
 * Holds a pair of concepts in fixed from and to roles. They are set once by the constructor, and
 * no setters exist to change them afterwards.
 */
package com.eltelor.dts.client.classifier;

import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * Two concepts that the classifier found to be equivalent.
 */
public class ClassifyEquivError
{
	private OntylogConcept fromConcept;
	private OntylogConcept toConcept;

	public ClassifyEquivError(OntylogConcept fromConcept, OntylogConcept toConcept)
	{
		this.fromConcept = fromConcept;
		this.toConcept = toConcept;
	}

	public OntylogConcept getFromConcept()
	{
		return fromConcept;
	}

	public OntylogConcept getToConcept()
	{
		return toConcept;
	}
}
