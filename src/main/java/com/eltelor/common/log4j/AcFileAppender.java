package com.eltelor.common.log4j;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;

/**
 * FileAppender that resolves relative file names against user.dir and creates missing parent
 * directories before opening.
 */
public class AcFileAppender extends FileAppender{
	
	public AcFileAppender(){
		super();
	}


    /**
     * Instantiate a FileAppender and open the file designated by
     * <code>filename</code>. The opened filename will become the ouput
     * destination for this appender.
     *
     * <p>If the <code>append</code> parameter is true, the file will be
     * appended to. Otherwise, the file desginated by
     * <code>filename</code> will be truncated before being opened.
     */
    public AcFileAppender(Layout layout, String filename, boolean append) throws IOException {
        super(layout, filename, append);   
    }
    

    /**
     * Instantiate a  <code>FileAppender</code> and open the file 
     * designated by <code>filename</code>.  
     * The opened filename will become the output destination for this 
     * appender.
     * <p>The file will be appended to.
     */
    public AcFileAppender(Layout layout, String filename) throws IOException {
        super(layout, filename);     
    }    

    /**
     * Makes sure that the preceding subdirectories of the <code>path</code> (assumed to be a filename)
     * exist. Eg. With <code>path</code> argument of value <code>c:\temp\a.log</code>, the subdirectories
     * <code>c:\</code> and <code>c:\temp\</code> will exist. 
     * 
     * @return Boolean indicating true if the subdirectories exist, false otherwise.
     */
    public static boolean autoCreate(String path){
    	
    	File file = new File(path);

    	// Callers pass absolute paths, so a parent exists. A bare file name would make
    	// getParentFile return null.
    	if(!file.getParentFile().exists()){
        	// mkdirs returns false when any directory cannot be created.
        	if(!file.getParentFile().mkdirs()){
        		return false;
        	}
        }
    	
    	return true;
    }

    /**
     * Ensures the returned <code>path</code> is absolute.
     * Eg. Given <code>path</code> argument of value <code>temp\b.log</code>, 
     * and system.property <code>user.dir</code> points to <code>c:\somedir</code>,
     * the value of <code>c:\somedir\temp\b.log</code> is returned. 
     */
    public static String absolutePath(String path){

    	File file = new File(path);
        if(!file.isAbsolute()){
        	// Example: "temp\b.log" with user.dir "c:\somedir" becomes "c:\somedir\temp\b.log".
        	File parentDir = new File(System.getProperty("user.dir"));
        	file = new File(parentDir, file.getPath());
        	return file.getAbsolutePath();
        }
    	
    	// Absolute paths are returned as given, without normalizing.
    	return path;
    }

    
    public synchronized void setFile(String fileName, boolean append) throws IOException {

    	// It is sort of too late to do error handling at this point. The call to reset()
    	// is exactly what FileAppender itself does.
        reset();
    	
    	String absoluteFileName = absolutePath(fileName);
    	
        if(!autoCreate(absoluteFileName)){
        	// After reset the appender has no writer, so nothing is logged until setFile succeeds.
        	return;
        }
        
        setQWForFiles(new FileWriter(absoluteFileName, append));
        // Keeps the name as given, not the absolute form, so getFile reports the configured value.
        this.fileName = fileName; 
        this.fileAppend = append;    	
    }

}
