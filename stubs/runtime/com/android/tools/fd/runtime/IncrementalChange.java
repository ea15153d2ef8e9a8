/*
 * Stand-in for Android Instant Run's runtime interface (no registry serves it).
 * The decompiled classes hold a static $change of this type; it stays null at run time,
 * so nothing here is ever called.
 */
package com.android.tools.fd.runtime;

public interface IncrementalChange {
    Object access$dispatch(String method, Object... args);
}
