/*
 * Checked exception for data validation failures; each constructor passes its message and cause
 * straight to Exception.
 */
package com.eltelor.dts.common;

/**
 * Exception for data validation messages.
 *
 */
public class DTSValidationException extends Exception {
    public DTSValidationException() {
    }

    public DTSValidationException(String msg) {
        super(msg);
    }

    public DTSValidationException(Throwable cause) {
        super(cause);
    }

    public DTSValidationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
