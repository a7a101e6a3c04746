package com.eltelor.common.log4j;

import java.io.File;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configures log4j from a DOMConfigurator XML file: first dir/file in the file system, then the
 * resource of that name next to the anchor class, else the basic console configuration.
 */
public class LogConfigLoader {
    private String dir;
    private String file;
    private Class anchor;

    public LogConfigLoader(String dir, String file, Class anchor) {
        this.dir = dir;
        this.file = file;
        this.anchor = anchor;
    }

    public LogConfigLoader(String file, Class anchor) {
        this(".", file, anchor);
    }

    public void loadDefault() {
        File f = new File(dir == null ? "." : dir, file);
        if (f.isFile()) {
            DOMConfigurator.configure(f.getPath());
            Categories.systemLogging().debug("log config " + f.getPath());
            return;
        }
        URL url = anchor == null ? null : anchor.getResource(file);
        if (url != null) {
            DOMConfigurator.configure(url);
            Categories.systemLogging().debug("log config " + url);
            return;
        }
        BasicConfigurator.configure();
        Categories.systemLogging().debug("log config " + file + " not found, using the console");
    }
}
