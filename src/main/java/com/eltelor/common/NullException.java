package com.eltelor.common;

/**
 * Placeholder cause of a NestingException that has none: an empty message and no trace.
 */
public class NullException extends Exception {
    public NullException() {
        super("");
    }

    public void printStackTrace() {
    }

    public void printStackTrace(java.io.PrintStream s) {
    }

    public void printStackTrace(java.io.PrintWriter w) {
    }
}
