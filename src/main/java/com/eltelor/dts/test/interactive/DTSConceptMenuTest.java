/*
 * Interactive console menu that exercises a DTSConceptQuery built from a server connection, with
 * one public handler method per menu entry. Each handler gathers input through the shared
 * DTSMenuInput (copied from DTSMenuTest.di) or through getInput, makes one lookup or edit call on
 * the server, and prints the returned concepts via OntylogConceptHandler or prints a short
 * updated/NO CHANGE line. Synonym edits reload the concept by name afterwards, so the printout
 * shows what the server now holds. Property edits print the concept the server returns.
 * DTSMenuTest.di must be assigned before the connection constructor runs, because the constructor
 * copies it.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.OntylogConceptHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * DTSConceptMenuTest, a facade for testing DTSConceptQuery.
 */

public class DTSConceptMenuTest extends MenuTest
{
      	
   /**
    * Menu labels shown to the user; entry i describes the handler named at index i of
    * testMainItems, so both arrays must keep the same order and length (16 entries each).
    */
   private static final String mainItems[] = 
   {	"find concept by name",			"find concept by id", 		"find concept by code",
		"find concepts by names", 		"find concepts by codes", 	"find concepts by ids", 
		"get all propertyTypes",		"get propertyType by namespace", 
		"add synonym", 					"delete synonym",			"update synonym",
		"set preferredTerm", 
		"add property", 		    	"delete property", 			"update property",
		"find concept by synonym"
    };
       
   /**
    * Names of public handler methods of this class, one per label in mainItems; each entry matches
    * a method declared below, e.g. index 15 "findConceptByNameWithSynonym" pairs with "find
    * concept by synonym".
    */
   private static final String testMainItems[] = 
   {   
	   	"findConceptByName",		"findConceptById", 			"findConceptByCode",
	   	"findConceptsByNames", 		"findConceptsByCodes", 		"findConceptsByIds",
	   	"getAllPropertyTypes",		"getPropertyTypesByNamespaceId",
	   	"addSynonym",				"deleteSynonym",			"updateSynonym",
	   	"setPreferredTerm",
	   	"addProperty",				"deleteProperty",			"updateProperty",
	   	"findConceptByNameWithSynonym"
   };
      	
	/**
	 * Returns the static label array itself, not a copy, so a caller that changes it changes the
	 * menu for every instance.
	 */
	public String[] getDisplayItems()
	{
		return mainItems;
	}
	
	public String[] getTestItems()
	{
		return testMainItems;		
	}   	
	
   private static int choice;
   /**
    * Query facade created from the connection; it stays null when the no-arg constructor is used,
    * so the handlers need an instance built with the connection constructor.
    */
   private DTSConceptQuery server;
   private DTSMenuInput di;
           
   /**
    * No-Arg constructor needed for introspection.
    */
   public DTSConceptMenuTest()
   {
   }
   	
   /**
    * Create a menu test for DTSConceptQuery interface.
    * 
    * @param connection
    * @throws Exception 
    */
   public DTSConceptMenuTest( ServerConnection connection ) throws Exception 
	{
	   super();
	   // Copies the static input helper, so DTSMenuTest must already have assigned DTSMenuTest.di;
	   // otherwise every handler that reads di gets null.
	   di = DTSMenuTest.di;
	   
       server = DTSConceptQuery.createInstance(connection);
       
       // The init hook runs last, after server and di are set, so an override can rely on both.
       init();		
	}

   protected void init()
   {
   }



   /**
    * Attaches three qualifiers of a user-chosen type to the property in place, returning without
    * change when di.getQualifierType yields null. Each value is vedi followed by vedi.hashCode()+i
    * for i = 0..2: for vedi "x" (hash 120) the values are "x120", "x121" and "x122", and a
    * negative hash gives values such as "x-7".
    */
   private void addQualifier( DTSProperty property, String vedi )
      throws Exception
   {
      String qualNamePrefix = "qualifier";
      int qualNameSuffix = vedi.hashCode();

      String qualCodePrefix = "Q";
      
      QualifiesItemType qualifiedItemType = QualifiesItemType.CONCEPT_ASSOCIATION;
        
      String qualValuePostfix = vedi;

      System.out.println( "qualifiertype: " );
      QualifierType qualType =di.getQualifierType();
      // create fake qualifier now.
      if ( qualType == null )
      {
         return;
      }
      // Each pass adds one more qualifier to the same property object, so the caller sees all
      // three on the instance it passed in.
      for ( int i=0; i<3; i++  )
      {
         String name = qualNamePrefix+(qualNameSuffix+i);
         String code = qualCodePrefix+(qualNameSuffix+i);

         String value =  qualValuePostfix + (qualNameSuffix+i);
         
         DTSQualifier qualifier = new DTSQualifier(qualType, value);
         property.addQualifier(qualifier);
      }
   }

               
	/**
	 * Looks up one concept by name within the namespace chosen through di, requests every
	 * attribute, and prints it.
	 */
	public void findConceptByName()
		throws Exception
    {
		String conceptName = di.getName();
		int namespaceId = di.getNamespaceId();
		
    	DTSConcept concept = 
			server.findConceptByName( conceptName, namespaceId, 
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );

    	printConcept( concept );             
    }
   
	/**
	 * Like findConceptByName, but the descriptor asks for synonyms of the single association type
	 * the user picks by name, instead of using ALL_ATTRIBUTES.
	 */
	public void findConceptByNameWithSynonym ()
			throws Exception
    {		
    	ConceptAttributeSetDescriptor descriptor = 
    		new ConceptAttributeSetDescriptor( "Test" );
    	
    	AssociationType type = di.getAssociationTypeByName();
    	
		descriptor.setSynonymTypes( new AssociationType[] { type } );
		
		String conceptName = di.getName();
		int namespaceId = di.getNamespaceId();
				
    	DTSConcept concept = 
			server.findConceptByName( conceptName, namespaceId, descriptor );
						
    	printConcept (concept);             
    }
   
	public void findConceptById()
		throws Exception
    {
    	// Integer.parseInt throws NumberFormatException on non-numeric or null input, which ends
    	// the handler before any query is sent.
    	int id = Integer.parseInt(getInput("enter concept id"));
    	int namespaceId = Integer.parseInt(getInput("enter namespaceid"));

        DTSConcept concept =  
        	server.findConceptById(id, namespaceId,
        			ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		printConcept( concept );                      
    }
	
	public void findConceptByCode()
	throws Exception
    {
		String code = getInput ("enter concept code");
		int namespaceId = Integer.parseInt(getInput("enter namespaceid"));
		
		DTSConcept concept = 
			server.findConceptByCode
			(
				code, 
				namespaceId,
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES
			);
		
		printConcept (concept);	
    }
	
	/**
	 * Collects name/namespace pairs until getInput returns null at either prompt, then sends both
	 * arrays in one findConceptsByName call and prints each returned concept in order.
	 */
	public void findConceptsByNames()
    	throws Exception
    {    	
    	List names = new ArrayList();
    	List namespaceIds = new ArrayList();    
    				
		do
		{
			String name = getInput( "enter concept name [hit enter to finish]" );
			if( name == null ) break;
			
			String namespaceIdStr = getInput( "enter namespace id" );
			// A null namespace after a name ends the loop before that name is stored, so names and
			// namespaceIds always stay the same length.
			if( namespaceIdStr == null ) break;
			
			int id = Integer.parseInt(namespaceIdStr);
			
			names.add( name );
			namespaceIds.add( new Integer( id ) );
		}			
		while( true );
		
		String nameArray[] 	= 	(String[])names.toArray( new String[ 0 ] );		
		// Unboxes the collected Integers into a parallel int array; if no pairs were entered, both
		// arrays are empty and are still sent to the server.
		int namespaceIdArray[] = new int[ namespaceIds.size() ];
		
		for(int i=0; i<namespaceIdArray.length; i++)
		{
			namespaceIdArray[ i ] = ((Integer)(namespaceIds.get(i))).intValue();	
		}
				
		DTSConcept concepts[] = 
    						server.findConceptsByName( nameArray, 
    						namespaceIdArray,
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
			    
		for(int i = 0; i<concepts.length; i++)
		{
			printConcept ( concepts[i] );
		}	    	    	    			
	}
	
	/**
	 * Same flow as findConceptsByNames, with codes in place of names.
	 */
	public void findConceptsByCodes()
    	throws Exception
    {    		
    	List codes = new ArrayList();
    	List namespaceIds = new ArrayList();    
    				
		do
		{
			String code = getInput( "enter concept code[hit enter to finish]" );
			if( code == null ) break;
			
			String namespaceIdStr = getInput( "enter namespace id" );
			if( namespaceIdStr == null ) break;
			
			int id = Integer.parseInt(namespaceIdStr);
			
			codes.add( code );
			namespaceIds.add( new Integer( id ) );
		}			
		while( true );
		
		String codeArray[] 	= 	(String[])codes.toArray( new String[ 0 ] );		
		int namespaceIdArray[] = new int[ namespaceIds.size() ];
		
		for(int i=0; i<namespaceIdArray.length; i++)
		{
			namespaceIdArray[ i ] = ((Integer)(namespaceIds.get(i))).intValue();	
		}
				
		DTSConcept concepts[] = 
    						server.findConceptsByCode( codeArray, 
    						namespaceIdArray,
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
			
		for(int i = 0; i<concepts.length; i++)
		{
			printConcept ( concepts[i] );
		}	    	    	    			
	}
	
	public void findConceptsByIds()
    	throws Exception
    {    	
    	List conceptIds = new ArrayList();
    	List namespaceIds = new ArrayList();    
    				
		do
		{
			String conceptIdStr = getInput( "enter concept id[hit enter to finish]" );
			if( conceptIdStr == null ) break;
			
			String namespaceIdStr = getInput( "enter namespace id" );
			if( namespaceIdStr == null ) break;
			
			int id = Integer.parseInt(namespaceIdStr);
			
			// Concept ids are kept as raw strings during entry and parsed only after the loop, so
			// a non-numeric concept id throws NumberFormatException once entry ends, while a bad
			// namespace id fails at its prompt.
			conceptIds.add( conceptIdStr );
			namespaceIds.add( new Integer( id ) );
		}			
		while( true );
		
		int idArray[] 	= 	new int[conceptIds.size()];
		for( int i=0; i<idArray.length; i++ )
		{
			idArray[i] = Integer.parseInt( (String)conceptIds.get(i) );
		}
				
		int namespaceIdArray[] = new int[ namespaceIds.size() ];
		
		for(int i=0; i<namespaceIdArray.length; i++)
		{
			namespaceIdArray[ i ] = ((Integer)(namespaceIds.get(i))).intValue();	
		}
				
		DTSConcept concepts[] = 
    						server.findConceptsById( idArray, 
    						namespaceIdArray,
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
			
		for(int i = 0; i<concepts.length; i++)
		{
			printConcept ( concepts[i] );
		}	    	    	    			
	}

	/**
	 * Prints every concept property type the server returns, one per line, using each type's
	 * toString.
	 */
	public void getAllPropertyTypes()
		throws Exception
    {	  
		DTSPropertyType[] pTypes = server.getAllConceptPropertyTypes();
		for(int i=0; i<pTypes.length; i++)
		{
			System.out.println (pTypes[i]);
		}	    
    }
	
	/**
	 * Same output as getAllPropertyTypes, limited to the namespace read through di.
	 */
	public void getPropertyTypesByNamespaceId()
		throws Exception
    {
		int namespaceId = di.getNamespaceId();
		
		DTSPropertyType[] pTypes = server.getConceptPropertyTypes(namespaceId);
		for(int i=0; i<pTypes.length; i++)
		{
			System.out.println (pTypes[i]);
		}	    			
    }
	
   /**
    * The concept is taken from the synonym before the call. On success it is reloaded by name and
    * namespace so the printout shows the server's current state; on false nothing is printed.
    */
   public void addSynonym()
   	throws Exception
   {
		Synonym synonym = di.getSynonym();
		
		DTSConcept concept = synonym.getConcept();
											
		if( server.addSynonym( synonym ) )
		{
			String name = concept.getName();
			int namespaceId = concept.getNamespaceId();
			concept = server.findConceptByName( name, namespaceId,
					ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
			
			printConcept( concept );
		}					
					
	}

	/**
	 * Mirrors addSynonym: deletes the synonym and, only when the server reports success, reloads
	 * and prints the owning concept.
	 */
	public void deleteSynonym()
	   	throws Exception
	   {
			Synonym synonym = di.getSynonym();
			
			DTSConcept concept = synonym.getConcept();
					
			if( server.deleteSynonym( synonym ) )
			{
				String name = concept.getName();
				int namespaceId = concept.getNamespaceId();
				concept = server.findConceptByName( 
						name, 
	    				namespaceId,
						ConceptAttributeSetDescriptor.ALL_ATTRIBUTES
	    			);
				
	    		printConcept( concept );
			}				
	   }
	
	/**
	 * Reads the existing synonym first and its replacement second, matching the argument order of
	 * updateSynonym, and prints whether the server reported a change.
	 */
	public void updateSynonym()
    	throws Exception
    {
		System.out.println("Old synonym: ");
		Synonym srcSynonym = di.getSynonym();
		
		System.out.println("New synonym: ");
		Synonym tarSynonym = di.getSynonym();
		
		boolean updated = server.updateSynonym( srcSynonym, tarSynonym );
		printResult( updated );
	}
	
	/**
	 * Copies the chosen synonym's concept, association type and term into a new Synonym whose
	 * final constructor flag is true, then submits the old and new synonyms as an update.
	 */
	public void setPreferredTerm()
    	throws Exception
    {
		Synonym srcSynonym = di.getSynonym();
	
		Synonym tarSynonym = new Synonym( srcSynonym.getConcept(),
				srcSynonym.getAssociationType(), srcSynonym.getTerm(),
				true );
			
		boolean updated = server.updateSynonym( srcSynonym, tarSynonym );
		printResult( updated );			
	}
	
	/**
	 * Builds a named descriptor from property types constructed locally rather than fetched from
	 * the server, then looks up a concept by name with it.
	 */
	public void findConceptByAttribute()
	throws Exception
    {		
		ConceptAttributeSetDescriptor descriptor = 
			new ConceptAttributeSetDescriptor( "testAttribute" );
			
		DTSPropertyType  pType1 = 
			new DTSPropertyType ("PRINT_NAME", 5 , "P5", 1 ,
				PropertyValueSize.INDEXABLE, 
				ModifiesItemType.CONCEPT ,
				false);
		
		DTSPropertyType  pType2 = 
			new DTSPropertyType ("DOCUMENTATION", 6 , "P6", 1,
				PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT,
				false);
		
		DTSPropertyType  pType3 = 
			new DTSPropertyType ("MEDICAL_CODE", 7 , "P7", 1,
				PropertyValueSize.INDEXABLE, 
				ModifiesItemType.CONCEPT,
				false);
		
		DTSPropertyType  pType4 = 
			new DTSPropertyType ("CPMC_CODE", 8 , "P8", 1,
				PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT, 
				false);
		
		DTSPropertyType  pType5 = 
			new DTSPropertyType ("UMLS_CODE", 9 , "P9", 1,
				PropertyValueSize.INDEXABLE, 
				ModifiesItemType.CONCEPT, 
				false);
		
		DTSPropertyType  pType6 = 
			new DTSPropertyType ("DUMMY1", 1 , "P1", 1 ,
				PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT ,
				false);
		
		DTSPropertyType  pType7 = 
			new DTSPropertyType ("DUMMY2", 2 , "P2", 1 ,
				PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT ,
				false);
		
		DTSPropertyType  pType8 = 
			new DTSPropertyType ("DUMMY3", 3 , "P3", 1 ,
				PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT ,
				false);
		
		DTSPropertyType  pType9 = 
			new DTSPropertyType ("DUMMY3", 4 , "P4", 1 ,
				PropertyValueSize.INDEXABLE, 
				ModifiesItemType.CONCEPT ,
				false);
		
		// The descriptor requests PRINT_NAME, DOCUMENTATION, MEDICAL_CODE, CPMC_CODE and DUMMY1.
		descriptor.addPropertyType( pType1 );
    	descriptor.addPropertyType( pType2 );
    	descriptor.addPropertyType( pType3 );
    	descriptor.addPropertyType( pType4 );
    	descriptor.addPropertyType( pType6 );
    	
		String conceptName = di.getName();
		int namespaceId = di.getNamespaceId();
				
    	DTSConcept concept = 
			server.findConceptByName(conceptName, namespaceId, descriptor);

    	printConcept (concept);             
    }
	
	/**
	 * Fetches the target concept with all attributes, reads a property, appends three qualifiers
	 * derived from the entered value, and prints the concept that server.addProperty returns
	 * rather than fetching it again.
	 */
	public void addProperty()
    	throws Exception
    {		
		System.out.println( "concept: " );
		String conceptName = di.getName();
		int namespaceId = di.getNamespaceId();
		
		DTSConcept concept = server.findConceptByName( conceptName, namespaceId,
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
		
		System.out.println( "property: " );
		DTSProperty property = di.getProperty();
		
		String choice = getInput("enter qualifier value");
		addQualifier( property, choice );
		concept = server.addProperty( concept, property );
		printConcept( concept );
	}
	
	public void deleteProperty()
		throws Exception
	{
		System.out.println( "concept: " );
		// Here the concept comes from di.getDTSConceptByName instead of a findConceptByName call
		// on server.
		DTSConcept concept = di.getDTSConceptByName();
		
		System.out.println( "property: " );
		DTSProperty property = di.getProperty();
		
		concept = server.deleteProperty(concept, property);
		printConcept( concept );		
	}
	
	public void updateProperty()
		throws Exception
	{
		System.out.println( "concept: " );
		DTSConcept concept = di.getDTSConceptByName();
		
		System.out.println( "source property: (to be updated)" );
		DTSProperty srcProperty = di.getProperty();
		
		System.out.println( "target property: " );
		DTSProperty tarProperty = di.getProperty();
		
		String choice = getInput("enter target qualifier value");
		// Qualifiers are added only to the target property; the source property is sent exactly as
		// read.
		addQualifier( tarProperty, choice );
		concept = server.updateProperty( concept, srcProperty, tarProperty );	
		
		printConcept( concept );
	}
    
	/**
	 * Static, so it can be called without an instance; it passes the concept to
	 * OntylogConceptHandler for printing.
	 */
	static void printConcept( DTSConcept concept )
    {
    	OntylogConceptHandler.printConcept( concept );
	}
	
	/**
	 * Maps the server's boolean result to "updated" or "NO CHANGE".
	 */
	private void printResult( boolean updated )
	{
		if (updated)
		{
			System.out.println("updated");
		}
		else
		{
			System.out.println("NO CHANGE");
		}	
	}	      	
}
