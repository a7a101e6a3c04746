package com.eltelor.beans.apelversion;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Allows you read the manifest of any jar.
 * 
 * Sample usage:
 * 
 *      JarManifestReader jmfr = new JarManifestReader(jarFilePathName);
 *      versionValue = jmfr.getEntryAttribValue("entry name in the jar archive", "version");
 *
 */

public class JarManifestReader{

	/**
	 * Maps each manifest entry name to its Attributes. It is replaced whole on every load.
	 */
	private Map map = new HashMap();

	public JarManifestReader(String jarFileLocation) throws IOException{
		loadManifestEntries(jarFileLocation);
	}

	/**
	 * Loads the manifest entries for specified jar file into a Map.
	 */
	public void loadManifestEntries(String jarFileLocation) throws IOException{
		//Only the manifest entries are kept; the jar file is closed once they are read.
		JarFile jarFile = new JarFile(jarFileLocation);
		try{
			Manifest mf = jarFile.getManifest();
			// getEntries holds only the per-entry "Name:" sections. Main attributes such as
			// Manifest-Version cannot be looked up here.
			map = (mf != null) ? mf.getEntries() : new HashMap();
		}finally{
			jarFile.close();
		}
	}

	/**
	 * Returns the string-type manifest attribute's value for the entry specified by 'entryName'
	 * and matching 'attribName', or null if the specified attribName/entryName are not found.
	 * 
	 * @param entryName This name is used as the key to search the map entry that looks like
	 * 
	 *   Name: frame_name/file_name<br>
	 *   attribute_name: attribute_value<br>
	 * 
	 * Note: at least one empty line is expected between entries: sample manifest:
	 * 
	 *   Manifest-Version: 1.0<br>
	 *   <br>
	 *   Name: frame_name/file_name<br>
	 *   attribute_name: attribute_value<br>
	 *   <br>
	 *   Name: frame_name/file_name<br>
	 *   attribute_name: attribute_value<br>
	 *   <br>
	 */
	public String getEntryAttribValue(String entryName, String attribName){

		// Stays null when the entry or the attribute is absent.
		String value = null;

		Iterator iter = map.keySet().iterator();

		while(iter.hasNext()){

			String mapEntryName = (String)iter.next();

			// Entry names must match exactly, including case.
			if(mapEntryName.equals(entryName)){

				Attributes attribs = (Attributes)map.get(mapEntryName);

				Iterator iter1 = attribs.keySet().iterator();
				while(iter1.hasNext()){

					Object attribKey = iter1.next();

					// Compares the string form, so attribute lookup is case-sensitive, unlike
					// Attributes.Name equality.
					if(attribKey.toString().equals(attribName)){
						value = attribs.getValue((Attributes.Name)attribKey);
						break;
					}
				}
				break;
			}
		}

		return value;
	}

}
