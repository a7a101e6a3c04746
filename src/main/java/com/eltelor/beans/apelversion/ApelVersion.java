package com.eltelor.beans.apelversion;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.modules.ModuleFinder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that merges versions from every ApelVersionMgr module found under the version root
 * package. When two managers report the same key, the one applied later wins.
 */
public class ApelVersion{

    //---- SERVICE API RELATED VARIABLES AND METHODS ----
    /**
     * Package name of the root module search folder.
     */
    public static String MODULE_ROOT_PACKAGE = "com.eltelor.modules.version";

    /** Hashmap keeping the version key and value. */
    private HashMap versionMap = new HashMap();

    /** Singleton instance of this class. */
    private static ApelVersion apelVersion = new ApelVersion();

    /** Constructor */
    private ApelVersion(){
        // Runs during static initialization, before later static fields are set.
        // apelVersionMgrClass has no initializer, so the value assigned to it lazily here is kept.
        populateVersionMap();
    }

    /** Accessor for singleton instance. */
    public static ApelVersion getInstance(){
        return ApelVersion.apelVersion;
    }

    /** Accessor for specific version info. */
    public String getVersion(String versionKey){
        return (String)versionMap.get(versionKey);
    }

    /**
     * Adds version keys and values corresponding to the specified apelVersionMgr to the map.
     */
    public void addApelVersionMgrClass(String apelVersionMgrClassName) {
        // createModule returns null when the class cannot be loaded, has the wrong type or cannot
        // be instantiated. populateVersionMap ignores null.
        populateVersionMap((ApelVersionMgr) ModuleFinder.createModule(apelVersionMgrClassName, 
                                                    apelVersionMgrClass == null ? 
                                                            (apelVersionMgrClass = classForName("com.eltelor.beans.apelversion.ApelVersionMgr"))
                                                          : apelVersionMgrClass));
    }

    private void populateVersionMap(){

        ModuleFinder moduleFinder = new ModuleFinder();

        try{
            
            List moduleList = moduleFinder.find(new String[]{"com.eltelor.modules.version"}, 
                                                apelVersionMgrClass == null ? 
                                                        (apelVersionMgrClass = classForName("com.eltelor.beans.apelversion.ApelVersionMgr"))
                                                      : apelVersionMgrClass); 
            // The finder's order decides which manager wins on duplicate keys.
            for(int i=0; i < moduleList.size(); i++){
                populateVersionMap((ApelVersionMgr)moduleList.get(i));
            }
        }
        catch(IOException e){
            // find returns nothing on IOException, so no module versions are added.
            Categories.system().error("Unable to load ApelVersionMgr modules with root package " + MODULE_ROOT_PACKAGE, e);
        }

    }

    private void populateVersionMap(ApelVersionMgr apelVersionMgr){

        if(apelVersionMgr == null){
            return;
        }
        String[] versionKeys = apelVersionMgr.getSupportedVersionKeys();

        //The subsystem key is the key for the version 
        for(int i=0; i < versionKeys.length; i++){
            String versionKey = versionKeys[i];
            String versionValue =  apelVersionMgr.getVersion(versionKey);
            // Null values are stored as well. getVersion returns null either way.
            versionMap.put(versionKey, versionValue);          
        }

    }
    
    //---- SERVICE API RELATED VARIABLES AND METHODS END ----

    
    
    private static Class apelVersionMgrClass;
        
    /**
     * Get Class given package.
     * @param p_className can be fully qualified java class
     * @return Class
     */
    static Class classForName(String p_className) {
        try {
            return Class.forName(p_className);
        } catch (java.lang.ClassNotFoundException ex) {
            // Turns the checked exception into an Error, so callers need no handler.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
