/*
 * Receives a broadcast carrying a server reply, stops the handler's thread and shows the outcome
 * as a toast. On a failed result it also saves the error fields in the "error" preferences. The
 * receiver tag from the shared httpHandler is used both as the action to match and as the extra
 * key that holds the reply text. When the static $change hook is set, each method hands its call
 * to that hook.
 */
package com.example.duang_duang.test.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class HttpClientClosure extends BroadcastReceiver {
    /**
     * Read at the start of each method; when it is non-null, the call is routed through
     * access$dispatch.
     */
    public static transient volatile IncrementalChange $change;

    private HttpClient httpClient;

    public HttpClientClosure(HttpClient httpClient) {
        IncrementalChange incrementalChange = $change;


        this.httpClient = httpClient;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/HttpClient$1;Lcom/example/duang_duang/test/utils/HttpClient;)V", this, httpClient);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V", this, context, intent);
            return;
        }

        String action = intent.getAction();

        // Only intents whose action equals the handler's current tag are handled; any other
        // broadcast is ignored.
        if (action.equals(httpClient.httpHandler.getReceiverTag())) {
            // The handler's thread is stopped before the reply is parsed, so it stops whatever the
            // outcome turns out to be.
            httpClient.httpHandler.stopThread();
            String serverResponse;
            serverResponse = intent.getStringExtra(httpClient.httpHandler.getReceiverTag());
            ResponseEntity entity = new ResponseEntity(serverResponse);
            // The network-error check comes first, so a reply flagged as both a network error and
            // a success shows only the connection-error toast.
            if (entity.isNetworkError()) {
                Toast.makeText(context, "服务器连接错误，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (entity.isResultSuccess()) {
                entity.get("result");
                Toast.makeText(context, "认证成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "认证失败", Toast.LENGTH_LONG).show();

                String errorTitle = entity.get("error_title");
                String errorDetail = entity.get("error_detail");
                String errorLink = entity.get("error_link");

                // commit writes synchronously on the receiver thread, and each failure overwrites
                // the same three keys.
                SharedPreferences sp = httpClient.getSharedPreferences("error", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("error_title", errorTitle);
                editor.putString("error_detail", errorDetail);
                editor.putString("error_link", errorLink);
                editor.commit();

            }
        }
    }

    // Constructor used by Instant Run when the class is reloaded
    HttpClientClosure(Object[] args, InstantReloadException reloadException) {
        String signature = (String) args[0];
        // Picks the constructor body by the hash of the signature in args[0]. The first case
        // stores args[1] and then falls through to the shared break. An unknown hash throws.
        switch (signature.hashCode()) {
            case -362034513:
                this.httpClient = (HttpClient) args[1];
            case 1550206337:
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", signature, signature.hashCode(), "com/example/duang_duang/test/utils/HttpClient$1"));
        }
    }

}
