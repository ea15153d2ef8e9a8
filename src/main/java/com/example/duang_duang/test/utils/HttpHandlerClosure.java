/*
 * Holds a static IncrementalChange hook and a constructor that accepts one signature, matched by
 * its string hash code, and throws InstantReloadException for any other.
 */
package com.example.duang_duang.test.utils;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class HttpHandlerClosure {
    /**
     * Static and volatile, so all instances share it and other threads see updates.
     */
    public static transient volatile IncrementalChange $change;

    // Constructor used by Instant Run when the class is reloaded
    HttpHandlerClosure(Object[] args, InstantReloadException reloadException) {
        String signature = (String) args[0];
        // Only the hash is compared, so a different string with an equal hash also passes.
        switch (signature.hashCode()) {
            case -1968665286:
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", signature, signature.hashCode(), "com/example/duang_duang/test/utils/HttpHandler$1"));
        }
    }

}
