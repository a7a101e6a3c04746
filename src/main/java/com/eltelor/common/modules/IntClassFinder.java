package com.eltelor.common.modules;

import com.eltelor.common.log4j.Categories;

import java.io.IOException;

/**
 * Finds classes which implement a certain interface.  Interface name should be specified
 * as default package name.
 *
 */
public class IntClassFinder extends ClassFinder {

    /**
     * Matched as a suffix of each implemented interface's full name.
     */
    private String interfaceName;

    /**
     * Finds the classes under the root package that implement the named interface.
     * @param root root package to be searched from
     * @param inter interface name, matched against the end of the implemented interfaces' names
     * @exception IOException
     */
    public IntClassFinder( String root, String inter )
        throws IOException
    {
        // The root and interface name must be set before locateClasses, which calls isValidClass.
        setPackageRoot( root );
        setInterfaceName( inter );
        locateClasses();
    }

    public boolean isValidClass( String code )
    {
        if ( !super.isValidClass( code ) )
            return false;

        // Plain prefix match. Root "com.a.mod" also accepts classes under "com.a.modules".
        if ( !code.startsWith( packageRoot() ) )
            return false;

        // Skips nested and anonymous classes, whose binary names contain '$'.
        if ( code.indexOf( "$" ) > -1 )
            return false;

        try
        {
            Categories.systemClassloading().debug( "Loading class - "+ code );
            // Loading initializes the class, running its static initializers.
            Class clazz = Class.forName( code );

            // Only interfaces declared directly by this class, not those inherited from
            // superclasses.
            Class[] interfaces = clazz.getInterfaces();

            if ( interfaces != null )
            {
                for ( int i = 0; i < interfaces.length; i++ )
                {
                    // Example: "ApelVersionMgr" matches
                    // "com.eltelor.beans.apelversion.ApelVersionMgr".
                    String name = interfaces[i].getName();
                    if ( name.equals( interfaceName ) || name.endsWith( "." + interfaceName ) || name.endsWith( "$" + interfaceName ) )
                    {
                        return true;
                    }
                }
                return false;
            }
            else
                return false;
        }
        catch ( Exception ex )
        {
            // A class that fails to load is logged and treated as not matching.
            Categories.systemClassloading().error( "boolean IntClassFinder.isValidClass(String className)", ex );
        }
        catch ( LinkageError err )
        {
            // A class whose dependencies or static initializer fail is logged and treated as not matching.
            Categories.systemClassloading().error( "boolean IntClassFinder.isValidClass(String className)", err );
        }
        return false;
    }

    protected void setInterfaceName( String inter )
    {
        interfaceName = inter;
    }

}
