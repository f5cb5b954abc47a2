package com.syrolix.util;

/**
 * Unchecked exception for failures in processing
 */
public class EpiException extends RuntimeException {

    public EpiException(String message) {
        super(message);
    }

    public EpiException(String message, Throwable cause) {
        super(message, cause);
    }
}
