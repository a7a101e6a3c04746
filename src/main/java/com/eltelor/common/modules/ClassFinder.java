/*
 * Collects the names of classes under a package root. It asks the class loader for every location
 * of the root's directory, walks directories recursively, reads jar entries, and passes each class
 * name to offer. offer keeps a name once, and only if the overridable isValidClass accepts it. A
 * subclass sets the root, calls locateClasses, then reads getClassNames; the list is never
 * cleared, so a second call adds only new names.
 */
package com.eltelor.common.modules;

import com.eltelor.common.log4j.Categories;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes under a package root, in every directory and jar of the class path that holds
 * that package, and offers each one to isValidClass. The names accepted are kept.
 */
public abstract class ClassFinder {
    private String packageRoot = "";
    private List classNames = new ArrayList();

    protected void setPackageRoot(String root) {
        // Null becomes the empty root, which isValidClass treats as matching every non-empty name.
        packageRoot = root == null ? "" : root;
    }

    protected String packageRoot() {
        return packageRoot;
    }

    /**
     * The names accepted by isValidClass so far.
     */
    public List getClassNames() {
        return classNames;
    }

    /**
     * Accepts top-level and nested classes under the package root.
     */
    public boolean isValidClass(String className) {
        // A plain prefix test: root com.a also accepts com.abc.X, and nested classes pass as
        // Outer$Inner.
        return className != null && className.length() > 0 && className.startsWith(packageRoot);
    }

    protected void locateClasses() throws IOException {
        String path = packageRoot.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassFinder.class.getClassLoader();
        }
        Enumeration urls = loader.getResources(path);
        while (urls.hasMoreElements()) {
            URL url = (URL) urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                // URL paths escape characters, so a directory /my%20libs must be decoded to /my
                // libs before File can find it.
                scanDirectory(new File(URLDecoder.decode(url.getPath(), "UTF-8")), packageRoot);
            }
            else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = ((JarEntry) entries.nextElement()).getName();
                    // The entry list covers the whole jar, so only entries below the root's
                    // directory are kept, subpackages included.
                    if (name.startsWith(path + "/") && name.endsWith(".class")) {
                        // Drops the six characters of .class and turns slashes into dots:
                        // com/x/A$B.class gives com.x.A$B.
                        offer(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
    }

    private void scanDirectory(File dir, String pkg) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory.
        if (files == null) {
            return;
        }
        String prefix = pkg.length() == 0 ? "" : pkg + ".";
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                scanDirectory(files[i], prefix + name);
            }
            else if (name.endsWith(".class")) {
                offer(prefix + name.substring(0, name.length() - 6));
            }
        }
    }

    private void offer(String className) {
        Categories.systemClassloading().debug("found class " + className);
        // A class found both in a directory and in a jar is kept once; every found name is logged,
        // even when it is rejected.
        if (isValidClass(className) && !classNames.contains(className)) {
            classNames.add(className);
        }
    }
}
