package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class parses a distribution configuration file and 
 * exposes a series of get methods to access file properties.
 */  
public class ConfigFileReader  
{

	/** The DTD name */
	public static final String DTD_NAME = "dbconfig.dtd";
	/** The DTD URL */
	public static final String DTD_URL = "http://eltelor.com/dtd/util/db/" + DTD_NAME;

	// **********************
	// member variables
	// **********************

	/** the parser of the configuration file */
	private ParseConfig parseConfig;

	/** the properties parsed by the parser */
	private Map propsMap = null;

	/** the namespaces parsed by the parser */
	private List nspList = null;
	
	/** the configuration file path */
	private String filePath = "";

	/**
	 * Constructor for ConfigFileReader. Parses the configuration file.
	 */
	public ConfigFileReader(String filePath) throws Exception
	{
		// The path must be set before initConfig, which reads it. Parse failures propagate, so a
		// reader never exists without parsed data.
		this.filePath = filePath;
		initConfig();
	}
	
	/**
	 * Initialize the configuration file. Parses the file.
	 */
	private void initConfig() throws Exception
	{
		parseConfig = new ParseConfig(DTD_URL, 
				                      com.eltelor.common.util.db.ParseConfig.class, DTD_NAME);
		parseConfig.parseForConnection(filePath);
		propsMap = parseConfig.getProperties();
		nspList  = parseConfig.getNamespaces();		
	}
		
	/**
	 * Get property value from a property key
	 */
	public String getProperty(String key)
	{
		// Returns null when the key is absent; the cast assumes every value in the map is a
		// String.
		return (String)propsMap.get(key);
	}
	
	/**
	 * Get all configuration file properties as a map
	 */
	public Map getProperties()
	{
		// This is the reader's own map, so changes made through it also show up in getProperty.
		return propsMap;
	}

	/**
	 * Get all namespaces as a list
	 */
	public List getNamespaces()
	{
		return nspList;
	}
	
	/**
	 * return the content type value in the file
	 */
	public String getContentType()
	{
		return getProperty("contentType");
	}	
	
	/**
	 * return the namespace name in a full or diff export file
	 */
	public String getNamespaceName()
	{
		// A full or diff file marks its namespace with type "add" and role "source".
		return getNamespaceName("add", "source");
	}
	
	/**
	 * return the current version name in a diff export file
	 */
	public String getCurrentVersion()
	{
		return getProperty("currentVersionName");
	}
	
	/**
	 * return the new version number
	 */
	public String getNewVersion()
	{
		return getProperty("newVersionIn");
	}	
	
	/**
	 * return the version number for distribution
	 */
	public String getVersionNumber()
	{
		return getProperty("versionNumber");
	}	
	
	/**
	 * return the source namespace name in a FullMap or DiffMap export file
	 */
	public String getSourceName()
	{
		return getNamespaceName("type", "source");
	}
	
	/**
	 * return the source current version in a DiffMap export file
	 */
	public String getSourceCurrentVersion()
	{
		return getProperty("currentVersionSourceName");
	}
	
	/**
	 * return the target namespace name in a FullMap or DiffMap export file
	 */
	public String getTargetName()
	{
		return getNamespaceName("type", "target");
	}
	
	/**
	 * return the target current version in a DiffMap export file
	 */
	public String getTargetCurrentVersion()
	{
		return getProperty("currentVersionTargetName");
	}	
	
	/**
	 * return the association namespace name in a FullMap or DiffMap export file
	 */
	public String getAssociationName()
	{
		return getNamespaceName("type", "association");
	}
	
	/**
	 * return the association current version in a DiffMap export file
	 */
	public String getAssociationCurrentVersion()
	{
		return getProperty("currentVersionAssociationName");
	}	
	
	/**
	 * return the namespace name for a given type and role pair;
	 * each namespace entry holds name, type and role at indexes 0, 1 and 2
	 */
	private String getNamespaceName(String type, String role)
	{
		String nspname = "";

		for (int i = 0; i < nspList.size(); i++)
		{
			List nspProps = (List)nspList.get(i);
			// The name is taken before the type test. Every entry must have at least two elements;
			// index 2 is read only when the type matches.
			nspname = (String)nspProps.get(0);
			String nspType = (String)nspProps.get(1);
			if (nspType != null && nspType.equals(type))
			{
				String nspRole = (String)nspProps.get(2);
				if (nspRole != null && nspRole.equals(role))
				{
					return nspname;
				}
			}
		}
		// With no matching entry, or an empty list, this returns "".
		return "";
	}
	
	public static void main(String args[])
	{
		try
		{
			System.out.println(System.getProperty("user.dir"));
			System.out.println("** This program parses a subscription import XML configuration file and report all properties. **");
			System.out.println(">> Enter XML import configuration filename : ");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		    String fileName = br.readLine();
		    // A null line means standard input ended before a filename was entered, and nothing is
		    // parsed.
		    if (fileName != null)
		    {
				File file = new File(fileName);
				System.out.println("Parsing content file: " + file.getAbsolutePath());
				
				ConfigFileReader cfr = new ConfigFileReader(fileName);
				String contentType = cfr.getContentType();
				if (contentType != null)
				{
					System.out.println("Content type = " + contentType);
					// Content types are matched without regard to case. An unknown type prints no
					// namespace lines but still lists the CRC properties.
					if (contentType.equalsIgnoreCase("full"))
					{
						System.out.println("Namespace name = " + cfr.getNamespaceName());
						System.out.println("Namespace name new version = " + cfr.getNewVersion());
					}
					else
					if (contentType.equalsIgnoreCase("diff"))
					{
						System.out.println("Namespace name = " + cfr.getNamespaceName());
						System.out.println("Namespace name new version = " + cfr.getNewVersion());
						System.out.println("Namespace name current version = " + cfr.getCurrentVersion());
					}
					else
					if (contentType.equalsIgnoreCase("fullmap"))
					{
						System.out.println("Source Namespace name = " + cfr.getSourceName());
						System.out.println("Source Namespace version = " + cfr.getSourceCurrentVersion());
						System.out.println("Target Namespace name = " + cfr.getTargetName());
						System.out.println("Target Namespace version = " + cfr.getTargetCurrentVersion());
						System.out.println("Association Namespace name = " + cfr.getAssociationName());
						System.out.println("Association Namespace version = " + cfr.getAssociationCurrentVersion());
					}
					else if (contentType.equalsIgnoreCase("diffmap"))
					{
						System.out.println("Source Namespace name = " + cfr.getSourceName());
						System.out.println("Source Namespace version = " + cfr.getSourceCurrentVersion());
						System.out.println("Target Namespace name = " + cfr.getTargetName());
						System.out.println("Target Namespace version = " + cfr.getTargetCurrentVersion());
						System.out.println("Association Namespace name = " + cfr.getAssociationName());
						System.out.println("Association Namespace version = " + cfr.getAssociationCurrentVersion());
					}
					
					// write out CRCs
					Set s = cfr.getProperties().keySet();
					// The cast assumes all property keys are Strings.
					for(String key : (Set<String>)s)
					{
						// The prefix test ignores case, so keys such as "crcFile" and "CRC_total"
						// both print.
						if(key.toUpperCase().startsWith("CRC"))
						{
							System.out.println(key + " = " + cfr.getProperty(key));
						}
					}

				}
				br.close();
		    }
		}
		catch(Exception pe)
		{
			pe.printStackTrace();
		}
	}	

	
}
