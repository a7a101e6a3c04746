package com.eltelor.dts.db.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The -pre / -post process files of DbContentMgr: one program per line, "name directory"
 * (the directory defaults to the working directory); blank lines and lines starting with #
 * are skipped.
 */
public class ProcessManager {

    /** a list of String[] {program name, directory} */
    public static List getProcesses(String fileName) throws IOException {
        List list = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                list.add(new String[] {parts[0], parts.length > 1 ? parts[1] : System.getProperty("user.dir")});
            }
        }
        finally {
            in.close();
        }
        return list;
    }

    /** runs the program in the directory, its output to this console; returns its exit status */
    public static int invoke(String programPath, String[] env, String directory) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(new String[] {new File(programPath).getAbsolutePath()}, env, new File(directory));
        new Thread(new Copier(p.getInputStream())).start();
        new Thread(new Copier(p.getErrorStream())).start();
        return p.waitFor();
    }

    private static class Copier implements Runnable {
        private java.io.InputStream in;

        Copier(java.io.InputStream in) {
            this.in = in;
        }

        public void run() {
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    System.out.write(buf, 0, n);
                }
                System.out.flush();
            }
            catch (IOException e) {
            }
        }
    }
}
