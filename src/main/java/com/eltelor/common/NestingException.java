package com.eltelor.common;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that carries a nested cause exception.
 */
public class NestingException extends Exception {

    /** Cause exception; accessed through cause() */
    protected Exception fCause;

    /**
     * Constructs a <code>NestingException</code> with the specified detail
     * message and a cause exception
     * 
     * @param message Primary message
     * @param cause Cause of the primary message
     */
    public NestingException(String message, Exception cause) {
        super(message);
        // cause may be null. cause() substitutes a NullException on first access.
        setCause(cause);
    }

    /**
     * Constructs a <code>NestingException</code> with the specified detail
     * message
     * 
     * @param message Primary message
     */
    protected NestingException(String message) {
        // No cause is set. cause() will return a NullException.
        super(message);
    }

    /**
     * Constructs a <code>NestingException</code> with a null cause exception
     */
    protected NestingException() {
    }

    /**
     * Prints this <code>NestingException</code> and its backtrace to the
     * standard error stream.
     */
    public void printStackTrace() {
        // print our own stack trace
        primaryPst();
        // A blank line separates this exception's trace from the cause's trace.
        System.err.println();
        // now cause stack trace
        cause().printStackTrace();
    }

    /**
     * Prints this <code>NestingException</code>'s backtrace to the standard
     * error stream.
     */
    protected void primaryPst() {
        super.printStackTrace(System.err);
    }

    /**
     * Prints this <code>NestingException</code> and its backtrace to the
     * print stream.
     */
    public void printStackTrace(PrintStream stream) {
        // print our own stack trace
        primaryPst(stream);
        stream.println();
        // now nested stack trace
        cause().printStackTrace(stream);
    }

    /**
     * Prints this <code>NestingException</code>'s backtrace to the print
     * stream.
     * 
     * @param stream <code>PrintStream</code> to use for output
     */
    protected void primaryPst(PrintStream stream) {
        super.printStackTrace(stream);
    }

    /**
     * Prints this <code>NestingException</code> and its backtrace to the
     * print writer.
     * 
     * @param writer PrintWriter to use for output
     */
    public void printStackTrace(PrintWriter writer) {
        primaryPst(writer);
        writer.println();
        cause().printStackTrace(writer);
    }

    /**
     * Prints this <code>NestingException</code>'s backtrace to the print
     * writer.
     * 
     * @param writer <code>PrintWriter</code> to use for output
     */
    public void primaryPst(PrintWriter writer) {
        super.printStackTrace(writer);
    }

    /**
     * Returns full error mesage of this exception. Includes primary and cause
     * message
     */
    public String getMessage() {
        // Example: primary "Load failed" with cause message "file missing" gives those two lines.
        // A null cause message is appended as the text "null".
        return primaryMessage() + lineSeparator() + cause().getMessage();
    }

    /**
     * Returns primary error message
     */
    public String primaryMessage() {
        // The message without the cause, because getMessage is overridden.
        return super.getMessage();
    }

    /**
     * Returns cause of this exception or a <code>NullException</code> if no cause
     * was set.
     */
    public Exception cause() {
        // Created lazily once. Later calls return the same NullException, so this never returns
        // null.
        if (fCause == null) {
            fCause = new NullException();
        }

        return fCause;
    }

    /**
     * Assigns cause of this exception
     */
    protected void setCause(Exception cause) {
        // Null is accepted. cause() replaces it when first read.
        this.fCause = cause;
    }

    /**
     * Returns line separator
     */
    protected String lineSeparator() {
        // Falls back to "\n" when the property is absent.
        return System.getProperty("line.separator", "\n");
    }

}
