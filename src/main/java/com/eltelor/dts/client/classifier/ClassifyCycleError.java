package com.eltelor.dts.client.classifier;

import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * One concept of a definition cycle found by the classifier, with the role type that leads
 * round the cycle (null when the cycle runs through defining concepts).
 */
public class ClassifyCycleError
{
	private int cycleNumber;
	private OntylogConcept concept;
	private DTSRoleType roleType;

	public ClassifyCycleError(int cycleNumber, OntylogConcept concept, DTSRoleType roleType)
	{
		this.cycleNumber = cycleNumber;
		this.concept = concept;
		this.roleType = roleType;
	}

	public int getCycleNumber()
	{
		return cycleNumber;
	}

	public OntylogConcept getConcept()
	{
		return concept;
	}

	public DTSRoleType getRoleType()
	{
		return roleType;
	}
}
