package com.eltelor.apelonserver.client;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.util.xml.EltelorServerDOMParser;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import org.w3c.dom.Document;

/**
 * <p>
 * A QueryExecuter which abstracts the details of XML marshalling and connecting to the server.
 * </p>
 *
 */
public abstract class BasicQuery
{

	protected String queryHeader = null;

        /**
         * Has two leading spaces and is compared with equals in executeQueryNoParse, so the exact
         * string matters. Queries go out as this text directly followed by the query, e.g. "
         * admin" + "shutdown".
         */
        protected String ADMIN ="  admin";
	private ErrorMarshaller fErrorMarshaller;
	private String fQueryDtdUri;
	private RedirEntityRes entityResolver;
	private boolean validatingParser = true;

	/** Cached class reference for the admin DTD class. */
	static Class dtdClass;

	/** Default constructor. */
	protected BasicQuery() {
		super();

		// Register the admin result dtd with the entity resolver.
    entityResolver = new RedirEntityRes();
    // Puts the admin result DTD URI into the resolver's catalog with the DTD class and the
    // resource name result.dtd. Every instance does this, whatever DTDs are added later.
    entityResolver.addToCatalog("http://eltelor.com/dtd/apelonserver/admin/result.dtd" ,
                                dtdClass == null ? (dtdClass = loadClassByName("com.eltelor.apelonserver.admin.dtd.DTD")) : dtdClass,  "result.dtd");
	}


	/**
	 * Sets the header that is prefixed to every query sent by this client.
	 * @param header the header, an arbitrary String
	 */
	public synchronized void setVersion(String header)
	{
		this.queryHeader = header;
	}



	/** Method to initialize those variables involved in query processing which need values set by the user. */
  protected void initializeDtds(String queryDtdUri, Class dtdClass, String resourceUri, String resourceName)
  {
    setQueryDtdUri(queryDtdUri);

    // Register the dtd resource with the entity resolver.
    entityResolver.addToCatalog(resourceUri, dtdClass, resourceName);
    // This overload always puts the parser back into validating mode.
    validatingParser = true;
  }

  protected void initializeDtds(String queryDtdUri, Class dtdClass, String resourceUri, String resourceName, boolean _validatingParser)
  {
    setQueryDtdUri(queryDtdUri);

    // Register the dtd resource with the entity resolver.
    entityResolver.addToCatalog(resourceUri, dtdClass, resourceName);
    validatingParser = _validatingParser;
  }

	private String queryDtdUri() {
		return fQueryDtdUri;
	}

	private void setQueryDtdUri(String aQueryDtdUri) {
		fQueryDtdUri = aQueryDtdUri;
	}

	/**
	 * Tests the server connection by sending a ping carrying the given state.
	 * Returns the server's response as an XML string, or "Ping failed" if the query fails.
	 */
	public String ping(boolean aState) throws XMLException
	{
		String query = "";
		query += XML.createProlog("ping", queryDtdUri());
		query += "<ping>";
		query += "" + aState;
		query += "</ping>";
		Document resultDoc = null;
		try
		{
			resultDoc = executeQuery(query);
		}
		catch (EltelorException ex)
		{
			// Only a failed query gives this text. An XMLException from building the prolog or
			// printing the result still propagates.
			return "Ping failed";
		}
		String outputStr = XML.createString(resultDoc);
		return outputStr;
	}


	/**
	 * Executes the requested query and returns the result as a Document.
	 *
	 */
	protected Document executeQuery(String rawQuery) throws EltelorException
	{
		String resultStr = "";
		String result = "";
		try
		{
		  // Thrown inside the try, so the caller sees it wrapped as "Client Side Processing
		  // Error".
		  if( queryHeader == null )
		      throw new EltelorException("Call to setVersion never made");
			resultStr = getServerConnection().executeQueryRemote(prefixHeader(rawQuery));
		}
		catch (Exception ex)
		{
			throw new EltelorException("Client Side Processing Error", ex);
		}

		// Runs for every header here, unlike executeQueryNoParse, so an error response throws
		// before parsing.
		errorMarshaller().assertNotError(resultStr);

		Document doc;
		try
		{
		  doc = EltelorServerDOMParser.getInstance(validatingParser).parse(resultStr, entityResolver);
		}
		catch (Exception ex)
		{
			// Logs both the query and the raw response so the bad input can be traced.
			Categories.dataXml().fatal("An error occurred while parsing the XML response .  The response is likely invalid.");
			Categories.dataXml().fatal("Query executed: " + rawQuery);
			Categories.dataXml().fatal("XML Result returned: " + resultStr, ex);
			throw new EltelorException("An error occurred while parsing the XML string", ex);
		}

		if (doc == null)
		{
			// No document could be built from the server's output.
			throw new EltelorException("Server returned a non-xml result");
		}

 		return doc;
	}

	/**
	 * Executes the requested query and returns the result as a String.
	 *
	 */
	protected String executeQueryNoParse(String rawQuery) throws EltelorException
	{
		String resultStr = "";
		String result = "";
		try
		{
		  if( queryHeader == null )
		      throw new EltelorException("Call to setVersion never made");
			resultStr = getServerConnection().executeQueryRemote(prefixHeader(rawQuery));
		}
		catch (Exception ex)
		{
			throw new EltelorException("Client Side Processing Error", ex);
		}

		if (resultStr == null)
		{
			// The server returned no output.
			throw new EltelorException("Server returned a non-xml result");
		}

    // With the ADMIN header, error responses are handed back unchecked so the caller can inspect
    // them, as AdminClient.execute does with '<'.
    if( !queryHeader.equals(ADMIN) ) {
		errorMarshaller().assertNotError(resultStr);
    }

    return resultStr;
	}

	/**
	 * Prepends the magic query header on the query to create a new query string.
	 */
	private synchronized String prefixHeader(String rawQuery)
	{
		return queryHeader + rawQuery;
	}

	/**
	 * Gets the ServerConnection to be used in executing queries.
	 */
	protected abstract ServerConnection getServerConnection();


	/*
	 * Returns the instance the query execute object will use to test for server errors.
	 * @return an ErrorMarshaller
	 */
	private ErrorMarshaller errorMarshaller()
	{
		// Created lazily on first use. This is not synchronized, unlike setVersion and
		// prefixHeader.
		if (fErrorMarshaller == null)
		{
			fErrorMarshaller = new ErrorMarshaller();
		}
		return fErrorMarshaller;
	}


	/**
	 * Replace invalid XML characters with specifed character.
	 * Invalid XML characters are char > 0xFFFD and char < 0x20 except '\t' \x9, '\n' \xA, and '\r' \xD
	 */
	private String replaceInvalidXMLCharWith(String s, char replaceCh)
	{
		StringBuffer sb = new StringBuffer(s);
		for (int i = 0; i < sb.length(); i++)
		{
			// Only 0xFFFE and 0xFFFF lie above 0xFFFD. Surrogate halves are below it and are left
			// alone.
			if (sb.charAt(i) > 0xFFFD)
			{
				sb.setCharAt(i, replaceCh);
			}
			else if (sb.charAt(i) < 0x20)
			{
				if (sb.charAt(i) != '\t' & sb.charAt(i) != '\n' & sb.charAt(i) != '\r')
				{
					sb.setCharAt(i, replaceCh);
				}
			}
		}
		return sb.toString();
	}


  /** Method to emulate the behavior of the Foo.class method, but have it work
   *  properly when compiled using javac. */
  static Class loadClassByName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
