package com.eltelor.common.log4j;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;

/**
 * RollingFileAppender that resolves relative file names against user.dir and creates missing
 * parent directories.
 */
public class AcRollFileApndr extends RollingFileAppender{

    public AcRollFileApndr() {
    }   

    /**
     * Instantiate a  <code>RollingFileAppender</code> and open the
     * file designated by <code>filename</code>. The opened filename will
     * become the ouput destination for this appender.
     *
     * <p>The file will be appended to.  */
    public AcRollFileApndr(Layout layout, String filename) throws IOException
    {
      super(layout, filename);
    }

    /** Instantiate a RollingFileAppender and open the file designated by
    <code>filename</code>. The opened filename will become the output
    destination for this appender.

    <p>If the <code>append</code> parameter is true, the file will be
    appended to. Otherwise, the file desginated by
    <code>filename</code> will be truncated before being opened.  */
    public AcRollFileApndr(Layout layout, String filename, boolean append) throws IOException {
      super(layout, filename, append);
    }
    
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {

        // A relative name is resolved against user.dir before anything else uses it.
        fileName = AcFileAppender.absolutePath(fileName);
    	
        if(!AcFileAppender.autoCreate(fileName)){
    		
    		//Closes and clears the current writer when the directories cannot be created.
        	reset();
        	// super.setFile is skipped, so the stored file name is left as it was.
        	return;
        }    	
    	
    	
    	super.setFile(fileName, append, bufferedIO, bufferSize);

        //When appending, the rollover count starts at the current file length.
        if(this.getAppend()){
            File logFile = new File(fileName);
            // length() is 0 when the file does not exist.
            long len = logFile.length();
            
            ((CountingQuietWriter)qw).setCount(len);        
        }        
        
    }

}
