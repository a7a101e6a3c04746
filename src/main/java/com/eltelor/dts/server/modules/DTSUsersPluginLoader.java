/*
 * Keeps one lazily built list of users plugins: the first getInstance call scans the modules
 * package for DTSUsersPlugin implementations and creates one instance of each through its
 * no-argument constructor. A class that cannot be created is logged and skipped, and a failed scan
 * leaves the list empty, never null.
 */
package com.eltelor.dts.server.modules;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.modules.IntClassFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the DTSUsersPlugin implementations under com.eltelor.dts.server.modules (once) and
 * hands out an instance of each.
 */
public class DTSUsersPluginLoader {
    private static DTSUsersPluginLoader instance;

    private DTSUsersPlugin[] plugins;

    private DTSUsersPluginLoader() {
        List found = new ArrayList();
        try {
            List names = new IntClassFinder("com.eltelor.dts.server.modules", "DTSUsersPlugin").getClassNames();
            for (int i = 0; i < names.size(); i++) {
                try {
                    found.add(Class.forName((String) names.get(i)).newInstance());
                }
                catch (Exception e) {
                    Categories.systemClassloading().error("cannot load users plugin " + names.get(i), e);
                }
            }
        }
        catch (Exception e) {
            Categories.systemClassloading().error("cannot look for users plugins", e);
        }
        plugins = (DTSUsersPlugin[]) found.toArray(new DTSUsersPlugin[found.size()]);
    }

    /**
     * Synchronized so that concurrent first calls scan and instantiate the plugins only once.
     */
    public static synchronized DTSUsersPluginLoader getInstance() {
        if (instance == null) {
            instance = new DTSUsersPluginLoader();
        }
        return instance;
    }

    public DTSUsersPlugin[] getPlugins() {
        // Returns the loader's own array, so every caller sees the same plugin instances.
        return plugins;
    }
}
