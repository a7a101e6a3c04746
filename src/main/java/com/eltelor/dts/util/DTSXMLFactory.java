/*
 * Turns DTS domain objects and their raw fields into XML fragments held as strings, and reads
 * booleans and attribute maps back from parsed DOM documents. Each object-taking overload pulls
 * out fields, maps enum values to letter codes through getCharCode or getStringCode, and passes
 * them to a field-taking overload that appends attributes to a fresh StringBuffer. Attribute text
 * goes through escapeXMLAttribute, while free-form property and qualifier values go into CDATA
 * sections through XML.asCdata. Larger elements are built by nesting the output of the smaller
 * builders: properties hold property types and qualifiers, and roles hold role types, kinds and
 * concepts. Some builders can leave the start tag open through emptyTag or withEndTag, so the
 * caller appends children and the closing tag. The class keeps no mutable state beyond a logger
 * and fixed character constants, so its static methods need no call order.
 */
package com.eltelor.dts.util;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.Association;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds XML strings for DTS objects and reads simple values back from XML.
 */
public class DTSXMLFactory
{
	/**
	 * Logger for the data-XML category; only the two boolean readers write to it, at debug level.
	 */
	private static Category cat = Categories.dataXml();

	/**
	 * Characters that escapeXMLAttribute replaces with entity references; each is compared through
	 * its charValue.
	 */
	private final static Character AMP = new Character('&');
	private final static Character GT = new Character('>');
	private final static Character LT = new Character('<');
	private final static Character DQ = new Character('"');
	private final static Character SQ = new Character('\'');
	private final static Character LF = new Character('\n');
	private final static Character CR = new Character('\r');

	/**
	 * Delegates with the authority's description and id; auth must not be null.
	 */
	public static String createAuthorityXML(Authority auth)
	{
		return createAuthorityXML(auth.getDescription(), auth.getId());
	}

	/**
	 * Produces an empty authority element; the description is escaped, so an ampersand in it
	 * becomes &amp;, and a null description gives description="".
	 */
	public static String createAuthorityXML(String desc, int id)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<authority");
		txt.append(" id=\"" + id + "\"");
		txt.append(" description=\"" + escapeXMLAttribute(desc) + "\"");
		txt.append(">");
		txt.append("</authority>");
		return txt.toString();
	}
	
	/**
	 * Calls the long overload with refById fixed to "C" and semanticType fixed to false, and turns
	 * the NamespaceType into a one-letter code. getAuthority() must return a non-null value,
	 * because both its description and its id are read.
	 */
	public static String createNamespaceXML(Namespace namespace)
	{
		return createNamespaceXML(namespace.getName(), 
		namespace.getId(), namespace.getCode(), "C", namespace.getAuthority().getDescription(), namespace.getAuthority().getId(), 
		namespace.isLocal(),namespace.isWritable(), false, getCharCode(namespace.getNamespaceType()), namespace.getLinkedNamespaceId());
	}

	/**
	 * Maps each known NamespaceType to one letter: ONTYLOG O, THESAURUS T, CONNECTION C,
	 * ONTYLOG_EXTENSION E. Any other value, null included, falls back to C, so C alone cannot tell
	 * CONNECTION apart from an unknown type.
	 */
	public static char getCharCode(NamespaceType nt)
	{
		if(nt==NamespaceType.ONTYLOG)
			return 'O';
		if(nt==NamespaceType.THESAURUS)
			return 'T';
		if(nt==NamespaceType.CONNECTION)
			return 'C';	
		if(nt==NamespaceType.ONTYLOG_EXTENSION)
			return 'E';	
		return 'C';
	}	


	/**
	 * Writes the namespace as an empty element, with the boolean flags as T/F letters and the type
	 * code as a single char. Example: local true and writable false give local="T" writable="F".
	 */
	public static String createNamespaceXML(String name, int id, String code, String refById, String authDesc, int authId, boolean local, boolean writable, boolean semanticType, char type, int linkedId)
	{
		StringBuffer txt = new StringBuffer();
		String rby = "C";
		txt.append("<namespace");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" referencedBy=\"" + rby + "\"");
		txt.append(" authorityDesc=\"" + escapeXMLAttribute(authDesc) + "\"");
		txt.append(" authorityId=\"" + authId + "\"");
		String loc = (local) ? "T" : "F";
		txt.append(" local=\"" + loc + "\"");
		String wr = (writable) ? "T" : "F";
		txt.append(" writable=\"" + wr + "\"");
		String st = (semanticType) ? "T" : "F";
		txt.append(" semanticType=\"" + st + "\"");
		// Concatenating a char writes the letter itself, for example type="O".
		txt.append(" type=\"" + type + "\"");
		// -1 marks that there is no linked namespace, and the attribute is then left out entirely,
		// so readers must treat its absence as no link; any other id, 0 included, is written.
		if(linkedId!=-1)
			txt.append(" linkedNSId=\""+linkedId+"\"");
		txt.append(">");
		txt.append("</namespace>");
		return txt.toString();
	}

	/**
	 * Delegates with the version's fields; getReleaseDate() must not return null, because the date
	 * is formatted.
	 */
	public static String createContentVersion(ContentVersion cv)
	{
		return createContentVersion(cv.getName(),cv.getId(),cv.getCode(),cv.getNamespaceId(),cv.getReleaseDate());
	}
	
	/**
	 * A new SimpleDateFormat is built inside each call, so no formatter instance is shared between
	 * threads; this matters because SimpleDateFormat is not thread-safe.
	 */
	public static String createContentVersion(String name, int id, String code, int nsId, Date relDate)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<contentversion");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		// The release date must not be null; it is written as yyyy-MM-dd, the form NamespaceHandler reads.
		txt.append(" releaseDate=\"" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(relDate) + "\"");
		txt.append(">");
		txt.append("</contentversion>");
		return txt.toString();
	}

	// ------------------------- Term -------------------------------------------------------------
	public static String createTermXML(Term t)
	{
		// Delegates to the four-field form, which closes the element.
		return createTermXML(t.getName(),t.getId(),t.getCode(),t.getNamespaceId());
	}
	
	public static String createTermXML(String name, int id, String code,int nsId)
	{
		// emptyTag true closes the element straight away.
		return createTermXML(name, id, code, nsId, true);
	}
	/**
	 * With emptyTag false only the start tag is returned, so the caller must append any children
	 * and then </term> itself. "<term " followed by each attribute's own leading space leaves two
	 * spaces after the tag name, which XML allows.
	 */
	public static String createTermXML(String name, int id, String code,int nsId, boolean emptyTag)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<term ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		txt.append(">");
		if(emptyTag)
			txt.append("</term>");
		return txt.toString();
	}

	/**
	 * Adds the two association counts as single-quoted attributes; the space after each '=' is
	 * legal XML. emptyTag follows the same open or closed rule as the shorter overload.
	 */
	public static String createTermXML(String name, int id, String code,int nsId,int totalTermAssocCount,int totalInverseTermAssocCount,boolean emptyTag)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<term ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		txt.append(" termAssocCount= '" + totalTermAssocCount + "'");
		txt.append(" inverseTermAssocCount= '" + totalInverseTermAssocCount + "'");
		txt.append(">");
		if(emptyTag)
			txt.append("</term>");
		return txt.toString();
	}

	// ------------------------- Property -------------------------------------------------------------
	public static String createDTSPropertyXML(DTSProperty dtsProp)
	{
		// Builds a complete property in which the type, the value and each fetched qualifier nest
		// inside one property element that is always closed. internalId and isLocalAddition use
		// single quotes, and the boolean prints as true or false.
		StringBuffer txt = new StringBuffer();		
		txt.append("<property ");
		txt.append(" internalId='" + dtsProp.getInternalId() + "'");
		txt.append(" isLocalAddition='" + dtsProp.isLocalAddition() + "'");
		txt.append(" >");
		// The property type is nested as a self-closing child, so readers meet the type, then the
		// value, then the qualifiers, in that order.
		txt.append(createPropertyTypeXML(dtsProp.getPropertyType()));
		txt.append("<propertyValue>");
		// The value is element content rather than an attribute, so it goes into a CDATA section
		// through XML.asCdata instead of through escapeXMLAttribute.
		txt.append(XML.asCdata(dtsProp.getValue()));
		txt.append("</propertyValue>");

		// Qualifiers from getFetchedQualifiers are appended in array order; an empty array adds
		// none, and the loop needs a non-null array.
		DTSQualifier[] qualifiers = dtsProp.getFetchedQualifiers();
		for(int i=0;i<qualifiers.length;i++)
			txt.append(createDTSQualifierXML(qualifiers[i]));

		txt.append("</property>");
		return txt.toString();
	}

	/**
	 * Field form of the property builder, with no qualifiers; matchId fills internalId. With
	 * withEndTag false the property stays open, so the caller can append qualifier elements and
	 * then </property>.
	 */
	public static String createDTSPropertyXML(String typeName, int typeId, String typeCode, int namespaceId, 
			char valueSize, char attachesTo, boolean wordSearchable, String value, boolean isLocal, boolean withEndTag, long matchId)
	{
		StringBuffer txt = new StringBuffer();		
		txt.append("<property ");
		txt.append(" internalId='" + matchId + "'");
		txt.append(" isLocalAddition='" + isLocal + "'");
		txt.append(" >");

		txt.append(createPropertyTypeXML(typeName,typeId,typeCode,namespaceId,valueSize,attachesTo,wordSearchable));
		txt.append("<propertyValue>");
		txt.append(XML.asCdata(value));
		txt.append("</propertyValue>");
		if(withEndTag)txt.append("</property>");
		return txt.toString();
	}

	public static String createDTSPropertyXML(String typeName, int typeId, String typeCode, int namespaceId, 
			char valueSize, char attachesTo, boolean wordSearchable, String value, boolean isLocal, boolean withEndTag)
	{
		// Passes -1 as matchId, so internalId='-1' marks a property built without a match id.
		return createDTSPropertyXML(typeName, typeId, typeCode, namespaceId, valueSize, attachesTo, wordSearchable, value, isLocal, withEndTag,-1);
	}

	public static String createDTSPropertyXML(String typeName, int typeId, String typeCode, int namespaceId, 
			char valueSize, char attachesTo, boolean wordSearchable, boolean isLocal, String value)
	{
		// Here isLocal comes before value, the reverse of the overload being called, and the
		// element is always closed.
		return createDTSPropertyXML(typeName, typeId, typeCode, namespaceId, valueSize, attachesTo, wordSearchable, value, isLocal, true);
	}

	// ------------------------- PropertyType -------------------------------------------------------------
	public static String createPropertyTypeXML(DTSPropertyType propType)
	{
		// Converts the type's enum values into the letter codes that the field form writes for
		// value size and attachment.
		return createPropertyTypeXML(propType.getName(),propType.getId(),propType.getCode(),
				propType.getNamespaceId(),
				getCharCode(propType.getValueSize()),
				getCharCode(propType.getAttachesTo()),
				propType.isWordSearchable());
	}

	/**
	 * INDEXABLE gives I, SEARCHABLE gives S and BIG gives B; any other value, null included, also
	 * gives B.
	 */
	public static char getCharCode(PropertyValueSize size)
	{
		if(size==PropertyValueSize.INDEXABLE)
			return 'I';
		if(size==PropertyValueSize.SEARCHABLE)
			return 'S';
		if(size==PropertyValueSize.BIG)
			return 'B';
		return 'B';
	}	

	/**
	 * CONCEPT gives C and TERM gives T; any other value, null included, gives T.
	 */
	public static char getCharCode(ModifiesItemType miType)
	{
		if(miType==ModifiesItemType.CONCEPT)
			return 'C';
		if(miType==ModifiesItemType.TERM)
			return 'T';
		return 'T';
	}	

	/**
	 * Writes a self-closing propertyType element, with single-letter codes for value size and
	 * attachment.
	 */
	public static String createPropertyTypeXML(String name, int id, String code, int namespaceId, 
			char valueSize, char attachesTo, boolean wordSearchable)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<propertyType ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");
		txt.append(" valueSize=\"" + valueSize + "\"");
		txt.append(" attachesTo=\"" + attachesTo + "\"");
		// The ternary yields a char widened to int, so the cast back to char below is what writes
		// the letter; without it, the number 84 or 70 would be written instead of T or F.
		int ws = (wordSearchable) ? 'T' : 'F';
		txt.append(" isWordSearchable=\"" + (char)ws + "\"");
		txt.append(" />");
		return txt.toString();
	}

	// ------------------------- AssociationType -------------------------------------------------------------
	public static String createAssociationTypeXML(AssociationType assocType)
	{
		// Maps the type's connection kind and purpose to letter codes; the inverse name is passed
		// unchanged and escaped by the field form.
		return createAssociationTypeXML(assocType.getName(),assocType.getId(),
									assocType.getCode(),assocType.getNamespaceId(),
									getCharCode(assocType.getItemsConnected()),
									getCharCode(assocType.getPurpose()),
									assocType.getInverseName());
	}

	/**
	 * CONCEPTS gives C, CONCEPT_WITH_SYNONYMOUS_TERM gives S and TERMS gives T; any other value
	 * gives C.
	 */
	public static char getCharCode(ItemsConnected ic)
	{
		if(ic==ItemsConnected.CONCEPTS)
			return 'C';
		if(ic==ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM)
			return 'S';
		if(ic==ItemsConnected.TERMS)
			return 'T';
		return 'C';
	}	

	/**
	 * ARBITRARY gives A, MAPPING gives M and HISTORY gives H; any other value gives A.
	 */
	public static char getCharCode(Purpose purpose)
	{
		if(purpose==Purpose.ARBITRARY)
			return 'A';
		if(purpose==Purpose.MAPPING)
			return 'M';
		if(purpose==Purpose.HISTORY)
			return 'H';
		return 'A';
	}	

	/**
	 * Writes an empty associationType element; a null inverseName comes out as inverseName=""
	 * through escapeXMLAttribute.
	 */
	public static String createAssociationTypeXML(String name, int id, String code, int namespaceId, 
			char connectType, char purpose, String inverseName)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<associationType ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");
		txt.append(" connectType=\"" + connectType + "\"");
		txt.append(" purpose=\"" + purpose + "\"");
		txt.append(" inverseName=\"" + escapeXMLAttribute(inverseName) + "\"");
		txt.append(">");
		txt.append("</associationType>");
		return txt.toString();
	}

	// ------------------------- Association -------------------------------------------------------------
	// assoc can linking concept->concept, term->term, or concept->term(synonym)
	public static String createAssociationXML(Association assoc)
	{
		// The endpoint fields start unset and are filled by whichever subtype branch matches; the
		// association type supplies the association's own id and namespace for every kind.
		String fromMode = null;
		String toMode = null;
		int fromId = -1;
		int toId = -1;
		int fromNSId = -1;
		int toNSId = -1;

		AssociationType at = assoc.getAssociationType();
		int assocNSId = at.getNamespaceId();
		int assocId = at.getId();

		// Only a Synonym can set the preferred flag; concept and term associations keep F.
		String preferredFlag = "F";
		if(assoc instanceof ConceptAssociation)
		{
			// Concept to concept: both modes are CONCEPT, and the ids and namespaces come from the
			// from and to concepts.
			ConceptAssociation ca = (ConceptAssociation)assoc;
			// from data
			fromMode = "CONCEPT";
			toMode = "CONCEPT";

			fromId = ca.getFromConcept().getId();
			fromNSId = ca.getFromConcept().getNamespaceId();

			// to data
			toId = ca.getToConcept().getId();
			toNSId = ca.getToConcept().getNamespaceId();

		} else if (assoc instanceof TermAssociation)
		{
			// Term to term: both modes are TERM, and the ids and namespaces come from the from and
			// to terms.
			TermAssociation ta = (TermAssociation)assoc;
			// from data
			fromMode = "TERM";
			toMode = "TERM";

			fromNSId = ta.getFromTerm().getNamespaceId();
			fromId = ta.getFromTerm().getId();

			toId = ta.getToTerm().getId();
			toNSId = ta.getToTerm().getNamespaceId();
		} else if (assoc instanceof Synonym)
		{
			// A synonym links its concept on the from side to its term on the to side, so the
			// modes differ: CONCEPT, then TERM. Example: a preferred synonym gives
			// preferredFlag="T".
			Synonym s = (Synonym)assoc;
			// from data
			fromMode = "CONCEPT";
			toMode = "TERM";

			fromNSId = s.getConcept().getNamespaceId();
			fromId = s.getConcept().getId();

			toId = s.getTerm().getId();
			toNSId = s.getTerm().getNamespaceId();
			preferredFlag = (s.isPreferred()) ? "T" : "F";
		}
		return createAssociationXML(fromMode, fromId, fromNSId, assocId, assocNSId, toMode, toId,toNSId,preferredFlag);
	}
	/**
	 * Writes all nine values as double-quoted attributes in a fixed order. When called from the
	 * object overload, the mode strings are the literals CONCEPT or TERM.
	 */
	public static String createAssociationXML(String fromMode, int fromConId, int fromNSId, int assocId, 
			int assocNSId, String toMode, int toConId,int toNSId,String preferredFlag)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<association ");
		txt.append(" preferredFlag=\"" + preferredFlag + "\"");
		txt.append(" fromMode=\"" + fromMode + "\"");
		txt.append(" fromId=\"" + fromConId + "\"");
		txt.append(" fromNamespaceId=\"" + fromNSId + "\"");
		txt.append(" associationId=\"" + assocId + "\"");
		txt.append(" associationNamespaceId=\"" + assocNSId + "\"");
		txt.append(" toMode=\"" + toMode + "\"");
		txt.append(" toId=\"" + toConId + "\"");
		txt.append(" toNamespaceId=\"" + toNSId + "\"");
		txt.append(">");
		txt.append("</association>");
		return txt.toString();
	}

	// ------------------------- conceptParam -------------------------------------------------------------
	public static String createConceptParamXML(String column, String value, int namespaceId)
	{
		// Builds a query parameter: the column is written as given and the value is escaped, so a
		// value such as a<b arrives as a&lt;b.
		StringBuffer txt = new StringBuffer();
		txt.append("<conceptParam ");
		txt.append(" column=\"" + column + "\"");
		txt.append(" value=\"" + escapeXMLAttribute(value) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");
		txt.append(">");
		txt.append("</conceptParam>");
		return txt.toString();
	}
	
	// ------------------------- associationParam -------------------------------------------------------------
	public static String createAssociationParamXML(String column, String value, int namespaceId)
	{
		// Same layout as conceptParam, under the associationParam tag.
		StringBuffer txt = new StringBuffer();
		txt.append("<associationParam ");
		txt.append(" column=\"" + column + "\"");
		txt.append(" value=\"" + escapeXMLAttribute(value) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");
		txt.append(">");
		txt.append("</associationParam>");
		return txt.toString();
	}
	
    public static String createDTSConceptXML(String name, int id, String code,int nsId)
	{
    	// Defaults to no subconcepts, no superconcepts and a closed element.
    	return createDTSConceptXML(name,id,code,nsId,false,false,true);
	}
	
    /**
     * Writes a self-closing element under a tag chosen by the caller, with the common name, id,
     * code and namespace attributes; the tag is used as given, so it must be a legal XML name.
     */
    public static String createDTSObjectXML(String tag, String name, int id, String code,int nsId)
    { 
		StringBuffer txt = new StringBuffer();
		txt.append("<"+tag);
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		txt.append(" />");
		return txt.toString();
    }
	
    // ------------------------- concept -------------------------------------------------------------
    public static String createDTSConceptXML(String name, int id, String code,int nsId, boolean hasSubs, boolean hasSups, boolean withEndTag)
	{
		// hasSubs and hasSups are written as true or false through string concatenation, not as
		// the T/F letters used for namespace flags. With withEndTag false, the caller closes the
		// element after appending children.
		StringBuffer txt = new StringBuffer();
		txt.append("<dtsConcept ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		txt.append(" hasSubs=\"" + hasSubs + "\"");
		txt.append(" hasSups=\"" + hasSups + "\"");
		txt.append(">");
		if(withEndTag)
		    txt.append("</dtsConcept>");
		return txt.toString();
	}
	
	/**
	 * Same as the seven-argument form plus five single-quoted counts; ttl_ss, ttl_sp, ttl_ts,
	 * ttl_tp and ttl_sns map in order to roleCount, inverseRoleCount, conAssocCount,
	 * inverseConAssocCount and synonymCount.
	 */
	public static String createDTSConceptXML(String name, int id, String code,int nsId, boolean hasSubs, boolean hasSups, boolean withEndTag,int ttl_ss, int ttl_sp,int ttl_ts,int ttl_tp, int ttl_sns)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<dtsConcept ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + nsId + "\"");
		txt.append(" hasSubs=\"" + hasSubs + "\"");
		txt.append(" hasSups=\"" + hasSups + "\"");
		txt.append(" roleCount='" + ttl_ss + "'");
		txt.append(" inverseRoleCount='" + ttl_sp+ "'");
		txt.append(" conAssocCount='" + ttl_ts+ "'");
		txt.append(" inverseConAssocCount='" + ttl_tp+ "'");
		txt.append(" synonymCount='" + ttl_sns + "'");
		txt.append(">");
		if(withEndTag)
		    txt.append("</dtsConcept>");
		return txt.toString();
	}
    	    
	// ------------------------- qualifier -------------------------------------------------------------
	public static String createDTSQualifierXML(DTSQualifier qualifier)
	{ 
		// The qualifier's type supplies the name, id, code, namespace and qualified item kind,
		// while the value and the local flag come from the qualifier itself.
		QualifierType qt = qualifier.getQualifierType();
		return createDTSQualifierXML(qt.getName(),qt.getId(),qt.getCode(),
				qt.getNamespaceId(),
				getStringCode(qt.getQualifies()),
				qualifier.isLocalAddition(),
				qualifier.getValue());
	}

	/**
	 * Writes a qualifier element holding the isLocalAddition attribute, a nested qualifierType and
	 * the value as CDATA; the element is always closed.
	 */
	public static String createDTSQualifierXML(String typeName, int typeId, String typeCode, int ns, String stringCode, boolean isLocal, String value)
	{ 

		StringBuffer txt = new StringBuffer();
		txt.append("<qualifier ");
		txt.append(" isLocalAddition = '" + isLocal + "'");
		txt.append(" >");
		txt.append(createQualifierTypeXML(typeName,typeId,typeCode,ns,stringCode));
		txt.append("<qualifierValue>");
		txt.append(XML.asCdata(value));
		txt.append("</qualifierValue>");
		txt.append("</qualifier>");
		return txt.toString();
	}

	// ------------------------- QualifierType -------------------------------------------------------------
	public static String createQualifierTypeXML(QualifierType qualifierType)
	{
		return createQualifierTypeXML(qualifierType.getName(),qualifierType.getId(),qualifierType.getCode(),
				qualifierType.getNamespaceId(),
				getStringCode(qualifierType.getQualifies()));
	}

	/**
	 * stringCode is written unescaped; when reached through the object overloads, it is one of the
	 * two-letter codes from getStringCode.
	 */
	public static String createQualifierTypeXML(String qualifierTypeName, int id, String code, int namespaceId, String stringCode)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<qualifierType ");
		txt.append(" name=\"" + escapeXMLAttribute(qualifierTypeName) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");
		txt.append(" qualifies=\"" + stringCode + "\"");
		txt.append(" >");
		txt.append("</qualifierType>");
		return txt.toString();
	}

	/**
	 * CONCEPT_ASSOCIATION gives CA, TERM_ASSOCIATION gives TA, CONCEPT_PROPERTY gives CP and
	 * TERM_PROPERTY gives TP; any other value gives TP.
	 */
	public static String getStringCode(QualifiesItemType type)
	{
		if(type==QualifiesItemType.CONCEPT_ASSOCIATION)
			return "CA";
		if(type==QualifiesItemType.TERM_ASSOCIATION)
			return "TA";
		if(type==QualifiesItemType.CONCEPT_PROPERTY)
			return "CP";
		if(type==QualifiesItemType.TERM_PROPERTY)
			return "TP";
		return "TP";
	}


	// ------------------------- primitive -------------------------------------------------------------
	public static String createPrimitiveXML(String primString)
	{
		// A null input returns the empty string instead of a primitive element.
		StringBuffer txt = new StringBuffer();
		if(primString != null)
		{
			XML.asStartTag(txt,"primitive");
			// Only the exact string T yields true; t, F or any other text yields false.
			txt.append(getBoolean(primString)?"true":"false");
			XML.asEndTag(txt,"primitive");
		}
		return txt.toString();
	}

	// ------------------------- definedRole-------------------------------------------------------------
	public static String createDefinedRoleXML(int roleMod, 
			String roleTypeName, int roleTypeId, String roleTypeCode, int roleTypeNamespaceId, 
			String connConName, int connConId, String connConCode, int connConNameSpace,
			int roleGroup,
			String domainKindName, int domainKindId, String domainKindCode, int domainKindNamespaceId ,boolean domainKindIsReference,
			String rangeKindName, int rangeKindId, String rangeKindCode, int rangeKindNamespaceId ,boolean rangeKindIsReference,
			DTSRoleType rightIdentity,
			DTSRoleType parentRoleType)
	{
		// Order inside definedRole: roleMod, then the full role type with its kinds and any right
		// identity or parent, then the connected concept, then roleGroup.
		StringBuffer txt = new StringBuffer();
		XML.asStartTag(txt, "definedRole");
		XML.asTagValue(txt,"roleMod",Integer.toString(roleMod));
		
		// isSuperType is false, so the top role type carries no type attribute; only nested parent
		// role types get one.
		txt.append(createRoleTypeCompleteXML(roleTypeName,roleTypeId,roleTypeCode,roleTypeNamespaceId,
				domainKindName, domainKindId, domainKindCode, domainKindNamespaceId,domainKindIsReference,
				rangeKindName, rangeKindId, rangeKindCode, rangeKindNamespaceId,rangeKindIsReference,
				rightIdentity,
				parentRoleType,false));
		        
		// The connected concept is written as a closed element with hasSubs and hasSups false.
		txt.append(createDTSConceptXML(connConName, connConId, connConCode, connConNameSpace));
		
		XML.asTagValue(txt,"roleGroup",Integer.toString(roleGroup));
		XML.asEndTag(txt, "definedRole");
		return txt.toString();
	}
	
	// ------------------------- role-------------------------------------------------------------
	public static String createRoleXML(String mode, int roleMod, 
			String roleTypeName, int roleTypeId, String roleTypeCode, int roleTypeNamespaceId, 
			String connConName, int connConId, String connConCode, int connConNameSpace,
			int roleGroup)
	{
		// Same layout as definedRole but under role, with a mode attribute and only the short role
		// type, without kinds; mode is placed inside double quotes as given.
		StringBuffer txt = new StringBuffer();
		String[] attrs = {"mode=\"" + mode + "\""};
		XML.asStartTagWithAtts(txt, "role", attrs);
		XML.asTagValue(txt,"roleMod",Integer.toString(roleMod));
		
		txt.append(createRoleTypeXML(roleTypeName,roleTypeId,roleTypeCode,roleTypeNamespaceId));
		txt.append(createDTSConceptXML(connConName, connConId, connConCode, connConNameSpace));
		
		XML.asTagValue(txt,"roleGroup",Integer.toString(roleGroup));
		XML.asEndTag(txt, "role");
		
		return txt.toString();
	}

	// ------------------------- Role Type -------------------------------------------------------------
	public static String createRoleTypeXML(String name, int id, String code, int namespaceId)
	{
		// Short role type with identity attributes only, and no kinds or nesting.
		StringBuffer txt = new StringBuffer();
		txt.append("<roleType ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");		
		txt.append(" >");
		txt.append("</roleType>");
		return txt.toString();
	}
	
	/**
	 * Name-based overload that writes the domain and range kinds, then a short parent roleType
	 * only when parentRoleTypeName is non-null and non-empty; an empty name means there is no
	 * parent.
	 */
	public static String createRoleTypeCompleteXML(String roleTypeName, int roleTypeId, String roleTypeCode, int roleTypeNamespaceId, 
			String domainKindName, int domainKindId, String domainKindCode, int domainKindNamespaceId ,boolean domainKindIsReference,
			String rangeKindName, int rangeKindId, String rangeKindCode, int rangeKindNamespaceId ,boolean rangeKindIsReference,
			String parentRoleTypeName, int parentRoleTypeId, String parentRoleTypeCode, int parentRoleTypeNamespaceId)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<roleType ");
		txt.append(" name=\"" + escapeXMLAttribute(roleTypeName) + "\"");
		txt.append(" id=\"" + roleTypeId + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(roleTypeCode) + "\"");
		txt.append(" namespaceId=\"" + roleTypeNamespaceId + "\"");		
		txt.append(" >");
		
		txt.append(createKindXML(domainKindName,domainKindId,domainKindCode,domainKindNamespaceId ,domainKindIsReference));
        txt.append(createKindXML(rangeKindName, rangeKindId, rangeKindCode, rangeKindNamespaceId , rangeKindIsReference));
        if (parentRoleTypeName != null && parentRoleTypeName.equals("") == false)
        	{
        	txt.append(createRoleTypeXML(parentRoleTypeName,parentRoleTypeId, parentRoleTypeCode, parentRoleTypeNamespaceId));
        	}
		txt.append("</roleType>");
		
		return txt.toString();
	}

	/**
	 * Object-based overload that recurses: the right identity and the parent role type each become
	 * a nested complete roleType, and each of those may nest its own. Recursion stops wherever
	 * getRightIdentity and getParentRoleType return null.
	 */
	public static String createRoleTypeCompleteXML(String roleTypeName, int roleTypeId, String roleTypeCode, int roleTypeNamespaceId, 
			String domainKindName, int domainKindId, String domainKindCode, int domainKindNamespaceId ,boolean domainKindIsReference,
			String rangeKindName, int rangeKindId, String rangeKindCode, int rangeKindNamespaceId ,boolean rangeKindIsReference,
			DTSRoleType rightIdentity, DTSRoleType parentRoleType, boolean isSuperType)
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<roleType ");
		txt.append(" name=\"" + escapeXMLAttribute(roleTypeName) + "\"");
		txt.append(" id=\"" + roleTypeId + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(roleTypeCode) + "\"");
		txt.append(" namespaceId=\"" + roleTypeNamespaceId + "\"");		
		// Only a nested parent carries type="parentRoleType"; the outer element and right
		// identities are written with isSuperType false.
		if (isSuperType)
		{
			txt.append(" type=\"" + escapeXMLAttribute("parentRoleType") + "\"");
		}
		txt.append(" >");
		
		txt.append(createKindXML(domainKindName,domainKindId,domainKindCode,domainKindNamespaceId ,domainKindIsReference));
        txt.append(createKindXML(rangeKindName, rangeKindId, rangeKindCode, rangeKindNamespaceId , rangeKindIsReference));
        // The right identity is nested before the parent, so readers see the kinds, then the right
        // identity, then the parent.
        if (rightIdentity != null)
        	{
        	// getDomainKind and getRangeKind must not return null here, because each result is
        	// read five times.
        	txt.append(createRoleTypeCompleteXML(rightIdentity.getName(), rightIdentity.getId(), rightIdentity.getCode(),rightIdentity.getNamespaceId(), 
    			rightIdentity.getDomainKind().getName(), rightIdentity.getDomainKind().getId(), rightIdentity.getDomainKind().getCode(), rightIdentity.getDomainKind().getNamespaceId(),rightIdentity.getDomainKind().isReference(),
    			rightIdentity.getRangeKind().getName(), rightIdentity.getRangeKind().getId(), rightIdentity.getRangeKind().getCode(), rightIdentity.getRangeKind().getNamespaceId() ,rightIdentity.getRangeKind().isReference(),
    			rightIdentity.getRightIdentity(),rightIdentity.getParentRoleType(), false));
        	}
	    if (parentRoleType != null)
		{
        	// isSuperType true marks this nested element as the parent.
        	txt.append(createRoleTypeCompleteXML(parentRoleType.getName(), parentRoleType.getId(), parentRoleType.getCode(), parentRoleType.getNamespaceId(),
			parentRoleType.getDomainKind().getName(), parentRoleType.getDomainKind().getId(), parentRoleType.getDomainKind().getCode(), parentRoleType.getDomainKind().getNamespaceId(), parentRoleType.getDomainKind().isReference(),
			parentRoleType.getRangeKind().getName(), parentRoleType.getRangeKind().getId(), parentRoleType.getRangeKind().getCode(), parentRoleType.getRangeKind().getNamespaceId(), parentRoleType.getRangeKind().isReference(),
			parentRoleType.getRightIdentity(), parentRoleType.getParentRoleType(), true));
		}
		txt.append("</roleType>");
		
		return txt.toString();
	}
	    
	// ------------------------- Kind -------------------------------------------------------------
	public static String createKindXML(String name, int id, String code, int namespaceId ,boolean isReference)
	{
		// Kind element; isReference is written as true or false.
		StringBuffer txt = new StringBuffer();
		txt.append("<kind ");
		txt.append(" name=\"" + escapeXMLAttribute(name) + "\"");
		txt.append(" id=\"" + id + "\"");
		txt.append(" code=\"" + escapeXMLAttribute(code) + "\"");
		txt.append(" namespaceId=\"" + namespaceId + "\"");		
		txt.append(" reference=\"" + escapeXMLAttribute(String.valueOf(isReference)) + "\"");	
		txt.append(" >");
		txt.append("</kind>");
		return txt.toString();
	}
	// ------------------------- IndexType -------------------------------------------------------------

	public static String createIndexTypeXML(String name, int id)
	{
		// The name and id go into double-quoted attributes without escaping.
		StringBuffer txt = new StringBuffer();
		txt.append("<indexType ");
		txt.append(" name=\"" + name + "\"");
		txt.append(" id=\"" + id + "\"");		
		txt.append(" >");
		txt.append("</indexType>");
		return txt.toString();
	}

	// ------------------------- LinkType -------------------------------------------------------------
	public static String createLinkTypeXML(String linkTypeName, int id, String code)
	{
		// linkType uses child elements instead of attributes, and the text is appended as given,
		// so callers pass strings that are already legal XML content.
		StringBuffer txt = new StringBuffer();
		txt.append("<linkType>");
		txt.append("<name>" + linkTypeName + "</name>");
		txt.append("<id>" + id + "</id>");
		txt.append("<code>" + code + "</code>");
		txt.append("</linkType>");
		return txt.toString();
	}
	// ------------------------- localPropertyType -------------------------------------------------------------
	public static String createLocalPropertyTypeXML(String localPropertyTypeName, int id, String code)
	{
		// Same child-element layout as linkType, under localPropertyType.
		StringBuffer txt = new StringBuffer();
		txt.append("<localPropertyType>");
		txt.append("<name>" + localPropertyTypeName + "</name>");
		txt.append("<id>" + id + "</id>");
		txt.append("<code>" + code + "</code>");
		txt.append("</localPropertyType>");
		return txt.toString();
	}

	// ------------------------- localProperty -------------------------------------------------------------
	public static String createLocalPropertyXML(String localPropertyTypeName, String value)
	{
		// The name and value are written as child elements and appended as given.
		StringBuffer txt = new StringBuffer();
		txt.append("<localProperty>");
		txt.append("<name>" + localPropertyTypeName + "</name>");
		txt.append("<value>" + value + "</value>");
		txt.append("</localProperty>");
		return txt.toString();
	}

	// ------------------------- match -------------------------------------------------------------
	public static String createMatchXML(String matchedItem, String supportedItems, String preferredTerm,String type)
	{
		// matchedItem, supportedItems and preferredTerm are appended verbatim, so they may carry
		// markup built by the other methods here, such as term or concept elements. A null
		// supportedItems is skipped.
		StringBuffer txt = new StringBuffer();
		txt.append("<match>");
		
		txt.append("<matchItem ");
		txt.append(" type=\"" + type + "\"");
		txt.append(" >");
		txt.append(matchedItem);
		txt.append("</matchItem>");
		
		if(supportedItems !=null)
			txt.append(supportedItems);
		
		txt.append("<preferredTerm>");
		txt.append(preferredTerm);
		txt.append("</preferredTerm>");
		txt.append("</match>");
		
		return txt.toString();
	}

	/**
	 * Exact, case-sensitive match on T; the argument must not be null, because equals is called on
	 * it.
	 */
	public static boolean getBoolean(String isMott)
	{
		if(isMott.equals("T"))
			return true;
		return false;
	}

	// expects a <boolean> element; the value is taken from the node name of its first child
	public static boolean createBoolean(Document doc) throws DTSException
	{
		// Takes the root element of the parsed document and hands it to the element reader.
		Element root = doc.getDocumentElement();
		cat.debug("BOOLEAN: "+root.getNodeValue());
		return createBoolean(root);
	}

	private static boolean createBoolean(Element eboolean) throws DTSException
	{
		// The tag check ignores case, so boolean, Boolean and BOOLEAN all pass; any other tag
		// raises DTSException.
		if(!eboolean.getTagName().toString().toUpperCase().equals("BOOLEAN"))
			throw new DTSException("Expected a BOOLEAN tag");
		// The node name of the first child is upper-cased, and Boolean.valueOf gives true only for
		// the text true in any case, so TRUE maps to true and any other name maps to false. The
		// element must have a child.
		return (Boolean.valueOf(eboolean.getFirstChild().getNodeName().toString().toUpperCase())).booleanValue();
	}

	// expects a <booleans> element whose children are <boolean> elements
	public static boolean[] createBooleans(Document doc) throws DTSException
	{
		// Takes the root element of the parsed document and hands it to the array reader.
		Element root = doc.getDocumentElement();
		cat.debug("BOOLEANS: "+root.getNodeValue());
		return createBooleans(root);
	}

	private static boolean[] createBooleans(Element eboolean) throws DTSException
	{
		// The same case-insensitive tag check, applied to BOOLEANS.
		if(!eboolean.getTagName().toString().toUpperCase().equals("BOOLEANS"))
			throw new DTSException("Expected a BOOLEANS tag");
		// One result slot per child node, each read by the single-value reader, so a child boolean
		// element with another tag name raises DTSException.
		int nodes = eboolean.getChildNodes().getLength();
		boolean[] vals = new boolean[nodes];
		for(int i=0;i<nodes;i++)
			vals[i] = createBoolean((Element)eboolean.getChildNodes().item(i));
		return vals;
	}
	
	/**
	 * Returns the attribute's text, or null when the node has no attribute of that name; the node
	 * must be an element, because DOM returns a null attribute map for other node types.
	 */
	public static String getAttribute(Node node, String attributeName)
	{
		Node value = node.getAttributes().getNamedItem(attributeName);
		if(value==null)
			return null;
		return value.getNodeValue(); 
	}
	
	// reads the named attributes of the element into a map; a NULL tag gives null
	public static Map getMap(Element root, String tag, String[] attributeNames) throws DTSException
	{
		// The tag name is upper-cased before the comparison, so tag must be passed in upper case:
		// TERM matches a term element, but term never matches anything.
		String tName = root.getTagName().toString().toUpperCase();
		if(tName.equals("NULL"))
			return null;
		if(!tName.equals(tag))
			throw new DTSException("Expected a "+tag+" tag");
		// Every requested name becomes a key even when the element lacks that attribute; absent
		// names map to null, so containsKey is true for all requested names.
		Map map = new HashMap();
		for(int i=0;i<attributeNames.length;i++)
		{
			String attVal = getAttribute(root,attributeNames[i]);
			map.put(attributeNames[i],attVal);
		}
		return map;
	}

	/**
	 * Replaces the five XML special characters and the two line-break characters with entity
	 * references; a null input gives the empty string, which is why attributes built from null
	 * fields read as "".
	 */
	public static String escapeXMLAttribute(String data)
	{
		if(data==null)
			return "";
		// Newlines and carriage returns become character references because XML attribute-value
		// normalization would otherwise turn them into spaces when the document is parsed.
		int len = data.length();
		StringBuffer strb = new StringBuffer();
		for(int i=0;i<len;i++)
		{
			char character = data.charAt(i);
			// Both quote kinds are escaped, so the result fits inside either delimiter; some
			// elements here use single-quoted attributes. Example: a<"b" becomes
			// a&lt;&quot;b&quot;.
			if(character == SQ.charValue())
				strb.append("&apos;");
			else if(character == DQ.charValue())
				strb.append("&quot;");
			else if(character == LT.charValue())
				strb.append("&lt;");
			else if(character == GT.charValue())
				strb.append("&gt;");
			else if(character == AMP.charValue())
				strb.append("&amp;");
			else if(character == LF.charValue())
				strb.append("&#xA;");
			else if(character == CR.charValue())
				strb.append("&#xD;");
			else
				strb.append(character);
		}
		return strb.toString();
	}

	/**
	 * Appends a cycleError element straight into the caller's buffer: first the concept where the
	 * cycle was found, then the role type only when roleTypeId is not 0, so 0 marks a cycle
	 * without a role.
	 */
	public static void appendCycleErrorXML(StringBuffer strb, int cycleNo, int fromId, String fromCode, String fromName, int fromNs, int roleTypeId, String roleTypeCode, String roleTypeName,int roleTypeNs)
	{
		strb.append("<cycleError cycleNo=\""+cycleNo+"\" >");
		strb.append(createDTSConceptXML(fromName,fromId,fromCode,fromNs));
		if (roleTypeId != 0)
			{
			strb.append(createRoleTypeXML(roleTypeName, roleTypeId, roleTypeCode, roleTypeNs));
			}
		strb.append("</cycleError>");
	}

	/**
	 * Appends an eqError element holding two closed concept elements, the from concept first and
	 * the to concept second.
	 */
	public static void appendEqErrorXML(StringBuffer strb, int fromId, String fromCode, String fromName, int fromNs, int toId, String toCode, String toName,int toNs)
	{
		strb.append("<eqError>");
		strb.append(createDTSConceptXML(fromName,fromId,fromCode,fromNs));
		strb.append(createDTSConceptXML(toName,toId,toCode,toNs));
		strb.append("</eqError>");
	}

	/**
	 * Prints the escaped form of each sample on its own line; for example, d"s prints as d&quot;s
	 * and & prints as &amp;.
	 */
	public static void main(String[] args)
	{
		String[] samples = {"d\"s","ds\"","\"ds","\"","'","<",">","&"};
		for(int i=0;i<samples.length;i++)
			System.out.println(escapeXMLAttribute(samples[i]));
	}

	// control characters other than tab, newline and carriage return are replaced by newChar
	public static String replaceControlChars(String string, char newChar)
	{
		// The output always has the same length as the input, one char per input char, so the
		// capacity is preset to that length; string must not be null.
		StringBuffer strb = new StringBuffer(string.length());
		char chr;
		for(int i=0;i<string.length();i++)
		{
			chr = string.charAt(i);
			if(chr < 32)
			{
				if(chr == '\n') {}// valid
				else if(chr == '\r') {}// valid
				else if(chr == '\t') {}// valid
				else
					chr = newChar;
			}
			strb.append(chr);
		}
        
		return strb.toString();
	}

}
