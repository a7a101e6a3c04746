package com.eltelor.beans.apelversion;

import com.eltelor.common.log4j.Categories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads subsystem versions from the manifest of the jar this class was loaded from, falling back
 * to defaults. Subclasses register their keys by calling loadVersion from loadVersions.
 */
public abstract class AbstractApelVersionMgr implements ApelVersionMgr{

    /**
     * Keyed by subsystem key. A later loadVersion call with the same key replaces the earlier
     * value.
     */
    private Map versionMap = new HashMap(4);

    private JarManifestReader jarManifestReader = null;

    /**
     * Creates an instance of AbstractApelVersionMgr
     */
    public AbstractApelVersionMgr() {
        // initialize must run first because loadVersion reads jarManifestReader. loadVersions runs
        // inside this constructor, before a subclass's own field initializers, so an override must
        // not rely on subclass fields.
        initialize();
        loadVersions();
    }

    /**
     * This Method performs the initialization operations of AbstractApelVersionMgr.
     * The call to loadVersions() implemented in the subclass's responsibility is 
     * performed right after this method is called.
     */
    private void initialize(){
        initJarManifestReader();
    }

    /**
     * Initializes the manifest reader.
     */
    private void initJarManifestReader(){

        String jarFilePath = getClassLocation();

        //null will be returned only when the jar file could not be located.
        if(jarFilePath == null){
            // The reader stays null, so loadVersion keeps only the default versions.
            return;
        }

        try{
            jarManifestReader = new JarManifestReader(jarFilePath);
        }
        catch(IOException e){
            // On failure the reader stays null and only the defaults are loaded.
            Categories.system().error("Unable to read jar file "+jarFilePath, e);
        }

    }

    /**
     * When the program runs from a jar file, gets the pathname of the jar file if it can be located,
     * null otherwise (when the program is loaded locally). 
     * The returned path is suitable to be passed to new JarFile().
     */
    private String getClassLocation(){

        // For classes loaded from a directory this location is that directory, which fails isFile
        // below, so null is returned.
        URL codeSourceLocation = this.getClass().getProtectionDomain().getCodeSource().getLocation();

        //The URL path is tried first as a plain file path.
        if(isValidFile(codeSourceLocation.getPath())){
            return codeSourceLocation.getPath();
        }

        //Otherwise the path is decoded as a URI (e.g. escaped spaces).
        URI codeSourceLocationURI = java.net.URI.create(codeSourceLocation.getPath());

        // Example: "/lib/my%20app.jar" is decoded here to "/lib/my app.jar".
        if(isValidFile(codeSourceLocationURI.getPath())){
            return codeSourceLocationURI.getPath();
        }

        return null;
    }

    /**
     * Returns true if filePath represents a valid java.io.File object, false otherwise.
     */
    private boolean isValidFile(String filePath){

        // Any exception from building or checking the file is logged and treated as "not a file".
        try{
            File aFile = new File(filePath);

            if(aFile.isFile()){
                return true;
            }
        }
        catch(Exception e){
            Categories.system().error("", e);
        }

        return false;
    }

    /**
     * Loads the version(s) into the version map using <code>jarManifestReader</code>.
     * The <code>key</code> parameter is used to store the loaded version into <code>versionMap</code>; 
     * <code>entryName</code>(file in the jar archive) and <code>attributeName</code> are used to locate 
     * the value of the version. <code>defaultVersion</code> is loaded if the version cannot be 
     * located from the manifest.
     */
    protected void loadVersion(String key, String entryName, String attributeName, String defaultVersion){          

        //Always load the specified defaultVersion to versionMap. In other words, 
        //subsequent call to getVersion(key) is guaranteed to return the specified defaultVersion 
        //value regardless of whether the manifest lookup is possible.
        versionMap.put(key, defaultVersion);          

        if(jarManifestReader == null){
            //This implies that this implementation class file is part of a local directory structure.
            return;
        }
        else{      
            String version = jarManifestReader.getEntryAttribValue(entryName, attributeName); 
            if(version != null){
                // A manifest value replaces the default only when one is found.
                versionMap.put(key, version);
            }
        }

    }

    /**
     * Overrides this method to implement the code that uses <code>loadVersion()</code> to load
     * the actual version info into the <code>versionMap</code>. 
     */
    protected void loadVersions(){

    }

    /**
     * Retrieves the version for the specified subsystem denoted by <code>key</code>.
     * If version info for the specified subsystem cannot be located or loaded, null is returned.
     * 
     * @param key A string denoting a subsystem. Returned value from <code>getSupportedVersionKeys()</code>
     * falls into this category.
     */
    public String getVersion(String key){
        // Null for any key never passed to loadVersion.
        return (String)versionMap.get(key);
    }

    /**
     * Returns an array of keys indicative of systems for which version queries are supported through
     * <code>getVersion(key)</code>.
     */
    public String[] getSupportedVersionKeys(){

        Set keySet = versionMap.keySet();

        // An empty map yields an empty array, never null.
        if(keySet.size() > 0){
            String[] versionKeys = new String[keySet.size()];
            keySet.toArray(versionKeys);
            return versionKeys;
        }

        return new String[0];
    }

}
