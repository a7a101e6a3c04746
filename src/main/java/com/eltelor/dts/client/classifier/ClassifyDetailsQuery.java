package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.result.DTD;
import com.eltelor.dts.transfer.CycleErrorHandler;
import com.eltelor.dts.transfer.EqErrorHandler;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

/**
 * This class provides access for retrieving namespace Classify communication
 * information.
 * 
 * 
 */
public abstract class ClassifyDetailsQuery extends BasicQuery {

	/**
	 * Constructor
	 */
	protected ClassifyDetailsQuery() {
		// The no-argument constructor validates, unlike ClassifyQuery(), which does not.
		this(true);
	}

	/**
	 * Constructor. 
	 * 
	 * @param validate Pass 'true' to use validating XML parser.
	 */
	protected ClassifyDetailsQuery(boolean validate) {
		// add DTD's for Queries and Results
		initializeDtds("http://eltelor.com/dtd/dts/query/ping.dtd", DTD.class,
				"http://eltelor.com/dtd/dts/result/commonresult.dtd",
				"commonresult.dtd", validate);
	}

	/**
	 * Static method to create new instance of this query object.
	 */
	public static ClassifyDetailsQuery createInstance(ServerConnection connection)
			throws IllegalArgumentException {

		ClassifyDetailsQuery query = null;

		if (connection == null) {
			throw new IllegalArgumentException(
					"ClassifyDetailsQuery.createInstance() called with null argument");
		}

		// The connection is checked for null above, so the Impl does not check it again.
		query = new ClassifyDetailsQueryImpl(connection);
		// Both factory methods set the same version string on the query.
		query.setVersion("DTS:018");

		return query;
	}

	/**
	 * Static method to create new instance of this query object.  Allows
	 * users to optionally disable XML validation (set to 'true' to validate).
	 */
	public static ClassifyDetailsQuery createInstance(ServerConnection connection, boolean validate)
			throws IllegalArgumentException {

		ClassifyDetailsQuery query = null;

		if (connection == null) {
			throw new IllegalArgumentException(
					"ClassifyDetailsQuery.createInstance() called with null argument");
		}

		// Without this flag, the Impl's one-argument constructor validates.
		query = new ClassifyDetailsQueryImpl(connection, validate);
		query.setVersion("DTS:018");

		return query;
	}

	/**
	 * Retrieves Classify information for the given namespace. 
	 *
	 * @return The requested <code>ClassifyDetail</code> object.
	 */
	public ClassifyDetail getClassifyDetail(int namespaceId) throws DTSException {		
		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("getClassifyDetail");
		// The id is sent boxed as an Integer request parameter.
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// The response value must be a HashMap. A null value makes this method return null
			// instead of throwing.
			HashMap m = (HashMap)DTSResponse.getResponse(executeQuery(req.toXML())).getValue();
			if(m == null) {
				return null;
			}
			
			// The map must contain a Boolean under "classifyRequired"; if the key is missing, this
			// throws NullPointerException.
			boolean isClassifyRequired = ((Boolean)m.get("classifyRequired")).booleanValue();
			
			// The map must also contain "classifiedLastAt" as a Long, or this throws
			// NullPointerException.
			Long l = (Long)m.get("classifiedLastAt");
			// The Long is read as milliseconds since the epoch, so 0 becomes 1970-01-01 UTC.
			Date d = new Date(l.longValue());
			
			return new ClassifyDetail(isClassifyRequired,d);
		} catch (IOException ioe) {
			throw new DTSException("Error open/close request.", ioe);
		} catch (TransformerException te) {
			throw new DTSException("Error building request.", te);
		} catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		}
	}

	/**
	 * Retrieves cycle errors encountered during classification.
	 *
	 * @return The requested <code>ClassifyCycleError[]</code> object.
	 * 
	 * @exception DTSException An error occurred while retrieving data 
	 * from the server.
	 */
	public ClassifyCycleError[] getCycleErrors(int namespaceId) throws DTSException {

		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("getCycleErrors");
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// The raw, unparsed response goes to the handler, which does its own XML parsing, so
			// XMLException can arise here. Parse errors are reported with the same message as
			// query errors.
			return (ClassifyCycleError[]) CycleErrorHandler.getObject(executeQueryNoParse(req.toXML()));
		} catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		} catch (IOException ioe) {
			throw new DTSException("Error open/close request.", ioe);
		} catch (XMLException xe) {
			throw new DTSException("Error executing XML query.", xe);
		}
	}

	/**
	 * Retrieves equivalent concept errors encountered during classification.
	 *
	 * @return The requested <code>ClassifyEquivError[]</code> object.
	 * 
	 * @exception DTSException An error occurred while retrieving data 
	 * from the server.
	 */
	public ClassifyEquivError[] getEqErrors(int namespaceId) throws DTSException {

		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("getEqErrors");
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// Same pattern as getCycleErrors, but parsed with the equivalence-error handler.
			return (ClassifyEquivError[]) EqErrorHandler.getObject(executeQueryNoParse(req.toXML()));
		} catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		} catch (IOException ioe) {
			throw new DTSException("Error open/close request.", ioe);
		} catch (XMLException xe) {
			throw new DTSException("Error executing XML query.", xe);
		}
	}

	/**
	 * Retrieves concepts with no kind predicate.
	 *
	 * @return The requested <code>OntylogConcept[]</code> object.
	 * 
	 * @exception DTSException An error occurred while retrieving data 
	 * from the server.
	 */
	public OntylogConcept[] getNoKindConcepts(int namespaceId) throws DTSException {
	
		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("getNoKindConcepts");
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// Uses the same concept handler as getNoParentConcepts; only the request type differs.
			return (OntylogConcept[]) OntylogConceptHandler.getObject(executeQueryNoParse(req.toXML()));
		} catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		} catch (IOException ioe) {
			throw new DTSException("Error open/close request.", ioe);
		} catch (XMLException xe) {
			throw new DTSException("Error executing XML query.", xe);
		}
	}

	/**
	 * Retrieves concepts with no parents.
	 *
	 * @return The requested <code>OntylogConcept[]</code> object.
	 * 
	 * @exception DTSException An error occurred while retrieving data 
	 * from the server.
	 */
	public OntylogConcept[] getNoParentConcepts(int namespaceId) throws DTSException {
	
		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("getNoParentConcepts");
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// Same as getNoKindConcepts apart from the request type.
			return (OntylogConcept[]) OntylogConceptHandler.getObject(executeQueryNoParse(req.toXML()));
		} catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		} catch (IOException ioe) {
			throw new DTSException("Error open/close request.", ioe);
		} catch (XMLException xe) {
			throw new DTSException("Error executing XML query.", xe);
		}
	}
}
