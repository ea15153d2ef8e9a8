/*
 * Wraps a server reply string. It parses the reply as Typesafe Config (HOCON/JSON) unless it
 * starts with the CustomHttpClient_error_ prefix, in which case the raw string is kept as a
 * network error. The constructor sets at most one of config and responseString, and a parse
 * failure leaves both null. get() reads string values from the parsed config and isNetworkError()
 * checks for the stored error string. isResultSuccess() builds on isNetworkError() and reads the
 * result key, treating only Y as success.
 */
package com.example.duang_duang.test.utils;

import android.util.Log;

import com.android.tools.fd.runtime.IncrementalChange;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class ResponseEntity {

    public String TAG;
    private Config config;
    private String responseString;
    // Set by the Instant Run runtime to redirect calls to reloaded code
    public static transient volatile IncrementalChange $change;

    public ResponseEntity(String response) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = response;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", args);
            response = (String) args[1];
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/ResponseEntity;Ljava/lang/String;)V", new Object[]{this, response});
            return;
        }
        this.TAG = getClass().getSimpleName();
        // A null response throws here; a reply with the prefix is stored unparsed and never
        // reaches config.
        if (!response.startsWith("CustomHttpClient_error_")) {
            try {
                this.config = ConfigFactory.parseString(response);
            } catch (Exception e) {
                // After a parse failure both fields stay null, so the reply counts as neither a
                // network error nor a success.
                e.printStackTrace();
            }
        } else {
            this.responseString = response;
        }
    }

    public String get(String key) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (String) incrementalChange.access$dispatch("get.(Ljava/lang/String;)Ljava/lang/String;", new Object[]{this, key});
        }
        // A missing key, or a null config after a failed parse, ends in the catch and gives an
        // empty string.
        String result = "";
        try {
            return this.config.getString(key);
        } catch (Exception e) {
            return result;
        }
    }

    public String networkError() {
        IncrementalChange incrementalChange = $change;
        return incrementalChange != null ? (String) incrementalChange.access$dispatch("networkError.()Ljava/lang/String;", new Object[]{this}) : this.responseString;
    }

    public boolean isNetworkError() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange.access$dispatch("isNetworkError.()Z", new Object[]{this})).booleanValue();
        }
        // True only when the constructor saw the error prefix.
        if (networkError() != null) {
            return true;
        }
        return false;
    }

    public boolean isResultSuccess() {
        IncrementalChange incrementalChange = $change;
        boolean success = false;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange.access$dispatch("isResultSuccess.()Z", new Object[]{this})).booleanValue();
        }
        if (!isNetworkError()) {
            try {
                // Reads result on each comparison; a missing result key or a null config throws
                // into the catch and leaves success false.
                Log.d(this.TAG, this.config.getString("result") + " @@@@@@@@@ isResultSuccess");
                // Only the exact value Y succeeds; N and any other value give false, so result = y
                // returns false.
                if ("Y".equals(this.config.getString("result"))) {
                    success = true;
                } else if ("N".equals(this.config.getString("result"))) {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
