package com.eltelor.common.modules;

import com.eltelor.common.log4j.Categories;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds classes under the given package roots and instantiates each one assignable to a requested
 * type.
 */
public class ModuleFinder extends ClassFinder {

    /**
     * list holds the created instances. loadedlist holds their class names, so a class is
     * instantiated only once per find call.
     */
    private List list, loadedlist;
    private Class  mod_class;

    public ModuleFinder()
    {
        loadedlist  = new ArrayList();
        list        = new ArrayList();
    }

    /**
     * Populate and return instances of the type mod_class from the given
     * list of package names.
     */
    public List find( String[] roots, Class mclass )
        throws IOException
    {
        // The same list object is cleared and returned on every call, so a later find empties the
        // list an earlier caller received.
        loadedlist.clear();
        list.clear();

        mod_class = mclass;
        // Roots are scanned in order. A class reachable from two roots is added once.
        for ( int i = 0; i < roots.length; i++ )
        {
            setPackageRoot( roots[i] );
            locateClasses();
        }

        return list;
    }

    public boolean isValidClass( String code )
    {
        if ( !super.isValidClass( code ) )
            return false;

        // Returns true only for a class newly instantiated in this find call.
        if ( !loadedlist.contains( code ) )
        {
            Object module = createModule( code, mod_class );
            if ( module != null )
            {
                list.add( module );
                loadedlist.add( code );
                return true;
            }
        }

        return false;
    }



    /**
     * Instantiates an instance of the given class.
     *
     * @param className Full class name including package, eg:<br>
     *  com.eltelor.common.util.Debug
     * @param ofType The desired class to be instantiated. The class to be instantiated can be
     * in the form of either an interface or a class.
     * @return The instantiated object; null if instantiation fails.
     */
    public static Object createModule( String className, Class ofType )
    {

        Class cl = null;

        // Load the module class.
        try{
            cl = Class.forName( className );
        }
        catch( ClassNotFoundException ex )
        {
            Categories.ui().warn(className+" not found : "+ex.getMessage() );
            return null;
        }
        catch( LinkageError ex ){
            // LinkageError also covers NoClassDefFoundError and ExceptionInInitializerError from
            // static initializers.
            Categories.ui().warn("The linkage fails. A class has incompatibly changed after the compilation of the former class : "+ex.getMessage() );
            return null;
        }


        //Verifies that 'cl' is of the type of class 'ofType'
        if( !ofType.isAssignableFrom(cl) ){
            // Works for both interfaces and classes. A mismatched class is rejected without
            // logging.
            return null;
        }

        // getConstructor finds only public constructors, so a public no-argument constructor is
        // required.
        if(!hasNoArgConstructor(cl)){
            Categories.ui().warn("Cannot load module ["+cl.getName()+"]. " +
							"Accessible no argument constructor is not found." );
        	return null;
        }

        // Instantiate the class
        try{
            // Exceptions thrown by the constructor itself propagate to the caller.
            return cl.newInstance();
        }
        catch ( InstantiationException ex )
        {
            // Raised for abstract classes and interfaces.
            Categories.ui().error( "Unable to create instance for module "+cl.getName()+" : "+ex.getMessage() );
        }
        catch ( IllegalAccessException ex )
        {
            Categories.ui().error( "Unable to create instance for module "+cl.getName()+" : "+ex.getMessage() );
        }

        // Null means the module could not be instantiated.
        return null;
    }
    
    private static boolean hasNoArgConstructor(Class clazz){
    	
    	try{
    		clazz.getConstructor();
    		return true;
    	}
    	catch(NoSuchMethodException e){
    		return false;
    	}
    }
}
