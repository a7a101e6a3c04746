package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.events.ClassifyEvent;
import com.eltelor.dts.client.events.ClassifyListener;
import com.eltelor.dts.client.events.DTSEventMulticaster;
import com.eltelor.dts.dtd.result.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * This class allows for the Classify operation. 
 * 
 * 
 */
public abstract class ClassifyQuery extends BasicQuery {
	/**
	 * These are matched exactly against the message of the EltelorException's cause, as plain
	 * strings.
	 */
	private static final String CYCLE_ERROR_CODE = "1000000";
	private static final String EQ_ERROR_CODE = "1000001";

	
	/**
	 * Current ClassifyListener registered.
	 *
	 * @see ClassifyListener
	 */
	protected transient ClassifyListener classifyListener = null;

	/**
	 * Constructor
	 */
	protected ClassifyQuery() {
		// The default is non-validating, but both factory paths go through ClassifyQueryImpl,
		// whose one-argument constructor passes true.
		this(false);
	}

	/**
	 * Constructor. 
	 * 
	 * @param validate Pass 'true' to use validating XML parser.
	 */
	protected ClassifyQuery(boolean validate) {
		// add DTD's for Queries and Results
		initializeDtds("http://eltelor.com/dtd/dts/query/ping.dtd", DTD.class,
				"http://eltelor.com/dtd/dts/result/commonresult.dtd",
				"commonresult.dtd", validate);
	}

	/**
	 * Static method to create new instance of this query object.
	 */
	public static ClassifyQuery createInstance(ServerConnection connection)
			throws IllegalArgumentException {

		ClassifyQuery query = null;

		if (connection == null) {
			throw new IllegalArgumentException(
					"ClassifyQuery.createInstance() called with null argument");
		}

		query = new ClassifyQueryImpl(connection);
		// Both factory methods set the same version string.
		query.setVersion("DTS:016");

		return query;
	}

	/**
	 * Static method to create new instance of this query object.  Allows
	 * users to optionally disable XML validation (set to 'true' to validate).
	 */
	public static ClassifyQuery createInstance(ServerConnection connection, boolean validate)
			throws IllegalArgumentException {

		ClassifyQuery query = null;

		if (connection == null) {
			throw new IllegalArgumentException(
					"ClassifyQuery.createInstance() called with null argument");
		}

		query = new ClassifyQueryImpl(connection, validate);
		query.setVersion("DTS:016");

		return query;
	}

	/**
	 * Classifies the given namespace, returning the result.
	 * 
	 * @param namespaceId the namespace id to classify. 
	 * 
	 * @return boolean true if successful. 
	 *
	 * @exception DTSException An error occurred while retrieving data 
	 * from the server.
	 */
	public boolean classify(int namespaceId)
			throws DTSException {

		// hook for ClassifyEvents: classify started
		fireClassifyAction(new ClassifyEvent(this, 2100, namespaceId));

		// build request
		DTSRequest req = new DTSRequest();
		req.setRequestType("classifyByNamespaceId");
		req.setParameter("namespaceId", new Integer(namespaceId));

		try {
			// If the response value is null, success.booleanValue() throws NullPointerException.
			Boolean success = (Boolean)DTSResponse.getResponse(executeQuery(req.toXML())).getValue();

			// hook for ClassifyEvents: classify succeeded
			if(success.booleanValue()) {
				// A false result fires neither the succeeded event nor the failed event.
				fireClassifyAction(new ClassifyEvent(this, 2101, namespaceId));
			}
			
			return success.booleanValue();
		} catch (IOException ioe) {
			// Only the EltelorException path fires the failed event. IO and transform errors
			// rethrow without notifying listeners.
			throw new DTSException("Error open/close request.", ioe);
		} catch (TransformerException te) {
			throw new DTSException("Error building request.", te);
		} catch (EltelorException ae) {
			// hook for ClassifyEvents: classify failed
			fireClassifyAction(new ClassifyEvent(this, 2102, namespaceId));
			// The wrapped EltelorException is what isCycleError() and isEqError() inspect later.
			throw new DTSException("Error executing XML query.", ae);
		}
	}

	/**
	 * Receives a DTSException, returning true if thrown for cycle errors. 
	 * 
	 * @param e DTSException from classify request
	 * 
	 * @return true if DTSException thrown for cycle errors, false otherwise. 
	 *
	 */
	public static boolean isCycleError(DTSException e) {
		// A null nested exception fails the instanceof test and returns false.
		if(!(e.getNestedException() instanceof EltelorException)) {
			return false;
		}
		
		EltelorException ae = (EltelorException)(e.getNestedException());		
		
		// A missing cause or a cause with a null message returns false.
		if(ae.getCause() != null && CYCLE_ERROR_CODE.equals(ae.getCause().getMessage())) {
			return true;
		}		
		
		return false;
	}
	
	/**
	 * Receives a DTSException, returning true if thrown for equivalent concept errors. 
	 * 
	 * @param e DTSException from classify request
	 * 
	 * @return boolean true if DTSException thrown for equivalent concept errors. 
	 *
	 */
	public static boolean isEqError(DTSException e) {
		if(!(e.getNestedException() instanceof EltelorException)) {
			return false;
		}
		
		EltelorException ae = (EltelorException)(e.getNestedException());		
		
		// Same as isCycleError(): a missing cause or a null message returns false.
		if(ae.getCause() != null && EQ_ERROR_CODE.equals(ae.getCause().getMessage())) {
			return true;
		}		

		return false;
	}
	
	/**
	 * Passes the event to the registered ClassifyListener, if any.
	 *
	 * @see ClassifyListener
	 */
	 protected void fireClassifyAction(ClassifyEvent e) {
		// With no listener registered, events are silently dropped.
		if (classifyListener == null) {
			return;
		}
	
		classifyListener.classifyActionOccurred(e);
	}

	/**
	 * Returns current ClassifyListener, or 'null' if none attached.
	 *
	 * @see ClassifyListener
	 */
	 public ClassifyListener getClassifyListener() {
		return classifyListener;
	}

	 /**
		* Add a ClassifyListener to the ClassifyQuery to track
		* the client/server classify action.
		*
		* Classify listener to add.
		* 
		* @see ClassifyListener
		*/
	 public synchronized void addClassifyListener(ClassifyListener l) {
 		// The field is replaced rather than changed in place. Firing reads it without
 		// synchronization, so it sees either the old value or the new one.
 		classifyListener = DTSEventMulticaster.add(classifyListener, l);
	 }

	/**
	 * Remove a ClassifyListener from the ClassifyQuery.
	 * This removes a ClassifyListener that was registered with
	 * addClassifyListener.
	 *
	 * Classify listener to remove.
	 *
	 * @see ClassifyListener
	 */
	 public synchronized void removeClassifyListener(ClassifyListener l) {
		// Removing a listener that was never added is left to DTSEventMulticaster.remove.
		classifyListener = DTSEventMulticaster.remove(classifyListener, l);
	 }
}
