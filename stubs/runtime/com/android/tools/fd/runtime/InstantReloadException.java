/*
 * Stand-in for Android Instant Run's runtime exception (no registry serves it):
 * thrown by the generated constructors when a reloaded class has no matching constructor.
 */
package com.android.tools.fd.runtime;

public class InstantReloadException extends RuntimeException {
    public InstantReloadException(String message) {
        super(message);
    }
}
