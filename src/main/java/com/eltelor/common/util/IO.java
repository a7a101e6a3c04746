package com.eltelor.common.util;

import java.io.IOException;

/**
 * Console helpers of the command line tools.
 */
public class IO {
    /**
     * Prints the exception and its trace to the error stream.
     */
    public static void printException(Exception e) {
        System.err.println("Error: " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Waits for Enter before the program ends.
     */
    public static void promptForTerminate() {
        System.out.println("Press Enter to terminate...");
        try {
            int c;
            while ((c = System.in.read()) != -1 && c != '\n') {
            }
        }
        catch (IOException e) {
        }
    }
}
