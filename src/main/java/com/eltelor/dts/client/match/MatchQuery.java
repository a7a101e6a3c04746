package com.eltelor.dts.client.match;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.transfer.MatchHandler;
import com.eltelor.dts.transfer.OntylogConceptHandler;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Query interface for match based collection of operations:
 * searching silos for concepts or matches and looking up the
 * silos that exist on the server.
 * 
 * @see com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor
 * 
 */
public abstract class MatchQuery extends BasicQuery {

    /**
     * Two views of the same silo set: name to id, and id to name. Both are filled only by
     * loadSiloSet and stay empty if loading fails.
     */
    private HashMap siloNameMap = new HashMap(), siloIdMap = new HashMap();
    
    /**
     * Constructor
     * @param validate validation flag; not used by this class
     */
    protected MatchQuery(boolean validate) {}

    /**
     * Matches the given pattern for concepts within the silo to be
     * searched, returning concepts with the attributes given by the
     * <i>AttributeSetDescriptor</i> of the MatchOptions.
     * @param pattern the pattern to match
     * @param searchSpec <i>MatchOptions</i> object, which defines the pattern matching and
     * limits of the search. If the <i>MatchOptions</i> object, the pattern or the
     * attribute set descriptor is null a <i>DTSException</i> is thrown.
     * @return the concepts found that meet the given criteria.
     */
    public OntylogConcept[] findConceptsWithSiloMatching(String pattern, MatchOptions searchSpec)
        throws DTSException {
            

            // All three inputs are checked before any XML is built, so a bad call never reaches
            // the server.
            if (searchSpec == null)
                throw new DTSException(new IllegalArgumentException("MatchOptions searchSpec argument is null."));
            if (pattern == null)
                throw new DTSException(new IllegalArgumentException("String pattern argument is null."));
    
            ConceptAttributeSetDescriptor asd = searchSpec.getAttributeSetDescriptor();
            if (asd == null)
                throw new DTSException(new IllegalArgumentException("ConceptAttributeSetDescriptor attributes argument is null."));

            // The element order is pattern, then searchParams, then the attribute set descriptor.
            // The options string goes in as a whole inside searchParams.
            String q = "";
            q += XML.createProlog("matchSearch", "http://eltelor.com/dtd/dts/query/match.dtd", false);
            q += "<matchSearch >";
            q += "<pattern>";
            q += XML.asCdata(pattern);
            q += "</pattern>";
            q += "<searchParams>";
            q += XML.asCdata(searchSpec.toString());
            q += "</searchParams>";
    
            // Add the attribute set descriptor.
            String AttributeSetDescriptorString = ConceptAttributeSetDescriptor.asXML(asd);
            q += AttributeSetDescriptorString;
            q += "</matchSearch>";
    
            try {
                // Both failure kinds become DTSException with the cause kept: XMLException when
                // the response can't be read as concepts, EltelorException when the request fails.
                String d = executeQueryNoParse(q);
                return (OntylogConceptHandler.getOntylogConcepts(d));
            } catch (XMLException xe) {
                throw new DTSException("unable to get Concepts from the response.", xe);
            } catch (EltelorException e) {
                throw new DTSException("Error executing XML query.", e);
            }
        }    

    /**
     * Does a search against the silo set within the searchSpec object.
     * @param pattern the pattern to match
     * @param searchSpec <i>searchSpec</i> object, which defines the pattern matching and
     * limits of the search. If the <i>searchSpec</i>
     * object is null a <i>DTSException</i> is thrown. If the pattern is null a <i>DTSException</i> is thrown
     * @return the <i>Match</i> objects that match the given criteria.
     */
    public Match[] searchSilo(String pattern, MatchOptions searchSpec)
        throws DTSException {

            // Only the pattern and the options are checked. The attribute set descriptor is passed
            // on as the options hold it.
            if (pattern == null)
                throw new DTSException(new IllegalArgumentException("String pattern argument is null."));
            if (searchSpec == null)
                throw new DTSException(new IllegalArgumentException("MatchOptions searchSpec argument is null."));

            String q = "";
            q += XML.createProlog("matchSearch", "http://eltelor.com/dtd/dts/query/match.dtd", false);
            q += "<matchSearch ";
            // onlyConcept is set to false here, and the response is read as Match objects instead
            // of concepts.
            q += " onlyConcept='false'";
            q += " >";

            q += "<pattern>";
            q += XML.asCdata(pattern);
            q += "</pattern>";

            q += "<searchParams>";
            q += XML.asCdata(searchSpec.toString());
            q += "</searchParams>";

            // Add the attribute set descriptor.
            String AttributeSetDescriptorString = ConceptAttributeSetDescriptor.asXML(searchSpec.getAttributeSetDescriptor());
            q += AttributeSetDescriptorString;

            q += "</matchSearch>";

            try {
                String d = executeQueryNoParse(q);
                return (MatchHandler.getMatches(d));
            } catch (XMLException xe) {
                throw new DTSException("unable to get Match from the response.", xe);
            } catch (EltelorException e) {
                throw new DTSException("Error executing XML query.", e);
            }

        }
    
    /**
     * This is an internal method for querying the Eltelor Server for information about 
     * a particular silo
     * @param siloName the name of the silo
     * @param siloId the id of the silo, used when siloName is null
     * @return Eltelor Server response document
     * @throws DTSException if the query fails
     */
    Document siloQuery(String siloName, String siloId) throws DTSException {

        String query = "";
        query += XML.createProlog("siloQuery", "http://eltelor.com/dtd/matchpack/query.dtd");

        query += XML.asStartTag("siloQuery");
        // The name wins when both are given. The id is used only when the name is null.
        if (siloName != null) {
            query += XML.asTagValue("siloName", siloName);
        } else {
            query += XML.asTagValue("siloId", siloId);
        }

        query += XML.asEndTag("siloQuery");

        String qMsg = "Silo Query String = ";
        try {
            // The query text is logged before sending and is included in the error message on
            // failure.
            Categories.dataClient().debug(qMsg + query);
            return executeQuery(query);
        } catch (EltelorException ae) {
            String message = "Error executing siloQuery.  " + qMsg + query;
            Categories.dataClient().error(message);
            throw new DTSException(message);
        }

    }
    
    /**
     * this is an internal method for acquiring the set of silos that
     * exist on the Eltelor Server
     * @return a document containing the response from the Eltelor Server 
     * describing the silos that are on the server
     * @throws DTSException if the query fails
     */
    Document siloSets() throws DTSException {

        String term = "";
        term += XML.createProlog("siloSets", "http://eltelor.com/dtd/matchpack/query.dtd");
        term += XML.asEmptyTag("siloSets");

        try {
            return executeQuery(term);
        } catch (EltelorException ae) {
            // Only the EltelorException message is carried into the DTSException.
            String message = "Error executing siloSet query.  Message = " + ae.getMessage();
            throw new DTSException(message);
        }

    }

    /**
     * Creates a query on the given connection and loads the silo set
     * from the server; a failure to load it is logged.
     * @param srvr the server connection
     * @return MatchQuery 
     * @throws IllegalArgumentException if srvr is null
     */
    public static MatchQuery createInstance(ServerConnection srvr)
        throws IllegalArgumentException
    {
        if (srvr == null) {
            throw new IllegalArgumentException("MatchQuery.createInstance() called with null argument");
        }

        Document resp = null;
        // The version is set before the first query goes out on this instance.
        MatchQuery query = new MatchQueryImpl(srvr);
		String version = "DTS:004";
		query.setVersion(version);

        // A failed silo set load is logged and swallowed. The instance is still returned, with
        // empty silo maps.
        try {
        	resp = query.siloSets();    
            query.loadSiloSet(resp);
        } catch (DTSException dtse) {
            Categories.dataClient().error("Couldn't load silo set.");
            Categories.dataClient().error(dtse.toString());
        }
        return query;
	}

    /**
     * Creates a query on the given connection and loads the silo set
     * from the server; a failure to load it is logged.
     * @param srvr the server connection
     * @param validate This parameter specifies that document should be validated
     * @return MatchQuery
     * @throws IllegalArgumentException if srvr is null
     */
    public static MatchQuery createInstance(ServerConnection srvr, boolean validate)
        throws IllegalArgumentException
    {
        if (srvr == null) {
            throw new IllegalArgumentException("MatchQuery.createInstance() called with null argument");
        }

        Document resp = null;
        // Same as the one-argument form, but passes the validation flag on to the implementation's
        // DTD setup.
        MatchQuery query = new MatchQueryImpl(srvr, validate);
		String version = "DTS:004";
		query.setVersion(version);

        try {
        	resp = query.siloSets();    
            query.loadSiloSet(resp);
        } catch (DTSException dtse) {
            Categories.dataClient().error("Couldn't load silo set.");
            Categories.dataClient().error(dtse.toString());
        }
        return query;
	}

	/**
	 * returns a Silo array of all of the silos
	 * @return array of Silo objects
	 * @throws DTSException declared for callers
	 */
	public Silo[] getAllSilos()
		throws DTSException
    {
        // Builds one Silo per entry of the name map (name to id), in the map's iteration order,
        // which HashMap does not fix.
        Map.Entry keys[] = (Map.Entry[]) siloNameMap.entrySet().toArray(new Map.Entry[0]);
        Silo result[] = new Silo[keys.length];
		for (int count = 0; count < keys.length; count++)
		{
			result[count] = new Silo(keys[count].getKey().toString(), Integer.parseInt(keys[count].getValue().toString()));
		}
		return result;
	}

	/**
	 * Returns the map from silo id to silo name
	 * @return the silo id map
	 */
	public Map getIdMap() {
        // Returns the live map, not a copy, so changes made by callers affect this query.
        return siloIdMap;
    }
    
    /**
     * Returns the map from silo name to silo id
     * @return the silo name map
     */
    public Map getNameMap() {
        // Also the live map.
        return siloNameMap;
    }
    
    /**
     * Internal Method, used to load silo sets
     * @param d the silo set response document
     */
    void loadSiloSet(Document d) {
        NodeList itr;
        d.getDocumentElement();
        itr = d.getElementsByTagName("silo_set");
        int len = itr.getLength();
        for (int i = 0; i < len; i++) {
            Node n_silo = itr.item(i);
            NodeList list = n_silo.getChildNodes();
            // Expects the first child node of each silo_set to hold the id and the second to hold
            // the name. A different child layout, such as whitespace text nodes between them,
            // shifts these positions.
            String id = list.item(0).getFirstChild().getNodeValue();
            String name = list.item(1).getLastChild().getNodeValue();
            // A repeated name or id overwrites the earlier entry, so the two maps can then differ
            // in size.
            siloNameMap.put(name, id);
            siloIdMap.put(id, name);
        }
    }
}
