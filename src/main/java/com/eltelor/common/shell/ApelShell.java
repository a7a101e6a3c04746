/*
 * Runs command-line commands whose implementing classes are named in an XML properties file. The
 * constructor loads that file into a sorted map from upper-cased command name to class name.
 * execute picks a command by the first argument, creates it by reflection, passes it the full
 * argument array, checks its parameters and then starts it. Help requests, unknown commands and
 * bad parameters print usage text instead. main configures logging before any of this runs.
 */
package com.eltelor.common.shell;

import com.eltelor.common.xml.XMLPropertyHandler;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * ApelShell
 *	Command line shell that runs the commands listed in ApelShell.xml.
 */
public class ApelShell {
    
    /**
     * Logger for this class
     */
    static Category logger = Category.getInstance((ApelShell.apelShellClass == null ? (apelShellClass = loadClass("com.eltelor.common.shell.ApelShell")) : ApelShell.apelShellClass).getName());
    
    /**
     * Keys are upper-cased so lookups ignore case. Because it is a TreeMap, the help listing comes
     * out in key order.
     */
    private TreeMap commandMap = new TreeMap();
    
    /**
     * Creates a new ApelShell and populates the 
     *  command map.
     */
    public ApelShell() {
        
        this.populateCommandMap();
    }
    
    /**
     * Accepts a command name and creates an
     *  instance of that command. Returns null
     *  if command name is invalid.
     */
    public ApelCommand createApelCommand(String commandName) {
        // commandName must be non-null, since toUpperCase is called on it. For example, "export"
        // and "EXPORT" both find the key "EXPORT".
        String command = (String)commandMap.get(commandName.toUpperCase());
        if (command != null) {
            return getApelCommand(command);
        }
        else {
            return null;
        }
    }
    
    /**
     * Runs the command named by the first argument, or shows help.
     */
    public void execute(String[] args) {
    
        if (args.length == 0) {
            showHelp(null);
            return;
        }
        
        String commandName = null;
        if (args[0].equalsIgnoreCase("Help")) {
            if (args.length > 1) {
                commandName = args[1];
            }
            
            showHelp(commandName);
            return;
        }
        
        try {
            ApelCommand command = createApelCommand(args[0]);
            if (command == null) {
                System.out.println();
                System.out.println("Invalid command : "+args[0]);
                System.out.println();
                showHelp(null);
                return;
            }
            
            // The whole array is passed, so args[0] is still the command name itself.
            command.setCommandParams(args);
            if (!command.hasValidParams()) {
                System.out.println();
                System.out.println("Usage : ");
                command.showUsage();
                return;
            }
            else {
                command.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts a command class as String (full name)
     *  and returns an instance of that class. Returns
     * null if string is not a valid command.
     */
    private ApelCommand getApelCommand(String command) {
        try {
            // The class needs a public no-argument constructor. Any failure, such as an unknown
            // class or a failed constructor, is caught below and turned into null, so a bad
            // mapping looks the same as an invalid command.
            Object o = Class.forName(command).newInstance();
            if (!(o instanceof ApelCommand)) {
                return null;
            }
            return (ApelCommand)o;
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public static void main(String[] args) {
        try {
            BasicConfigurator.configure();
            // Only ERROR-level messages get through, so the debug calls in populateCommandMap stay
            // silent by default.
            Category.getRoot().setPriority(Priority.ERROR);
            
            ApelShell manager = new ApelShell();
            manager.execute(args);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Populates the command map from the properties
     *  in the XML file.
     */
    private void populateCommandMap() {
        String propFileName = "ApelShell.xml";
        logger.debug("Using properties file : "+propFileName);
        // If no properties come back, the map stays empty and the help listing shows only the
        // built-in Help line.
        Properties props = (new XMLPropertyHandler(propFileName)).getProps();
        if (props == null)
            return;
        
        logger.debug("Properties loaded for ApelShell.");
        
        // Keys and values are read from two separate enumerations, which relies on both walking
        // the same unmodified Properties in the same order. If two names differ only in case, the
        // entry enumerated last overwrites the other.
        Enumeration enumKeys = props.keys();
        Enumeration enumEls = props.elements();
        String key = null;
        String element = null;
        while(enumKeys.hasMoreElements()) {
            key = (String)enumKeys.nextElement();
            element = (String)enumEls.nextElement();
            commandMap.put(key.toUpperCase(), element);
        }
        logger.debug("Command Map populated");
    }

    /**
     * Shows help for the given command, or the list of all commands.
     */
    public void showHelp(String command) {
        if (command != null) {
            ApelCommand apelCommand = createApelCommand(command);
            if (apelCommand != null) {
                System.out.println();
                System.out.println(apelCommand.getDescription());
                System.out.println();
                apelCommand.showUsage();
                return;
            }
            else {
                // There is no return here, so an unknown name falls through to the general
                // listing.
                System.out.println();
                System.out.println("Invalid Command : "+command);
            }        
        }
        System.out.println();
        System.out.println("Usage: ApelCommand command command-parameters");
        System.out.println();
        System.out.println("Where command includes:");
        System.out.println();
        java.util.Iterator commands = commandMap.keySet().iterator();        
        while (commands.hasNext()) {
            String key = (String)commands.next();
            // Every listed command is instantiated just to read its name and description. Entries
            // that can't be created are skipped without notice.
            ApelCommand nextCommand = createApelCommand(key);
            if (nextCommand != null) {
                System.out.println("\t"+nextCommand.getName()+
                    "\t"+nextCommand.getDescription());
            }
        }
        System.out.println("\tHelp\tShow this message.");
    }

    /**
     * This is assigned during the logger's static initialization. It has no initializer of its
     * own, so nothing overwrites that value afterwards.
     */
    static Class apelShellClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A static initializer cannot throw a checked exception, so the checked failure is
            // rethrown as an Error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
