/*
 * Holds request parameters in a Map and turns them into a JSON object string. A new instance
 * starts with an empty HashMap. Callers fill it through getParams() or replace it with
 * setParams(), and toJsonString() then converts whatever map is current.
 */
package com.example.duang_duang.test.utils;

import android.util.Log;

import com.android.tools.fd.runtime.IncrementalChange;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求entity
 */
public class RequestEntity {

    private String TAG;
    /**
     * getParams() returns this same instance, so edits the caller makes to it show up in
     * toJsonString().
     */
    private Map params;
    // Set by the Instant Run runtime to redirect calls to reloaded code
    public static transient volatile IncrementalChange $change;

    public RequestEntity() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] args = new Object[1];
            args[0] = args;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args);
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/RequestEntity;)V", new Object[]{this});
        } else {
            this.TAG = getClass().getSimpleName();
            this.params = new HashMap();
        }
    }

    public Map getParams() {
        IncrementalChange incrementalChange = $change;
        return incrementalChange != null ? (Map) incrementalChange.access$dispatch("getParams.()Ljava/util/Map;", new Object[]{this}) : this.params;
    }

    public void setParams(Map params) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("setParams.(Ljava/util/Map;)V", new Object[]{this, params});
        } else {
            // Keeps the caller's map by reference, so later edits to that map are serialized too.
            this.params = params;
        }
    }

    public String toJsonString() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (String) incrementalChange.access$dispatch("toJsonString.()Ljava/lang/String;", new Object[]{this});
        }
        // An empty map still yields {}, so an empty string comes back only when the conversion
        // throws.
        String jsonString = "";
        try {
            JSONObject jsonObj = new JSONObject(this.params);
            jsonString = jsonObj.toString();
        } catch (Exception e) {
            Log.e(this.TAG, e.getMessage());
        }
        return jsonString;
    }
}
