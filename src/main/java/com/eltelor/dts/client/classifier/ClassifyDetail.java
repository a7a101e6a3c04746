package com.eltelor.dts.client.classifier;

import java.util.Date;

/**
 * The classification state of a namespace: whether it must be classified again, and when it
 * was last classified.
 */
public class ClassifyDetail
{
	private boolean classifyRequired;
	private Date classifiedLastAt;

	public ClassifyDetail(boolean classifyRequired, Date classifiedLastAt)
	{
		this.classifyRequired = classifyRequired;
		this.classifiedLastAt = classifiedLastAt;
	}

	public boolean isClassifyRequired()
	{
		return classifyRequired;
	}

	public Date getClassifiedLastAt()
	{
		return classifiedLastAt;
	}
}
