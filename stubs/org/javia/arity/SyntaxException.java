package org.javia.arity;

/**
 * Stand-in for arity's SyntaxException: the expression could not be evaluated.
 */
public class SyntaxException extends Exception {
    public SyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
