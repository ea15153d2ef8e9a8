/*
 * Signs a fresh challenge with the eID card on a background thread, then posts it with the
 * certificate id to the server's sign-verify endpoint and returns the reply body as bytes. The
 * request JSON starts from the fragment's BaseFragment config, so fragment must be a BaseFragment.
 * On any exception, the message text becomes the result and the exception is kept. onPostExecute
 * runs on the UI thread, toasts any kept error, and then always passes the result to callBack.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.veltefen.sdk.EidCard;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.CustomHttpClient;
import com.example.duang_duang.test.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 后台用卡签名并提交PKI签名验证，结果交回 callBack
 */
public class TokenTask extends AsyncTask<Void, Void, byte[]> {
    private final EidCard eidCard;
    private final CustomCallBack callBack;
    private final Fragment fragment;
    private final String tag;
    private final String appId;
    private final HashMap<String, Object> params;
    private Exception error;

    public TokenTask(EidCard eidCard, CustomCallBack callBack, Fragment fragment, String tag, String appId,
                     HashMap<String, Object> params) {
        this.eidCard = eidCard;
        this.callBack = callBack;
        this.fragment = fragment;
        this.tag = tag;
        this.appId = appId;
        this.params = params;
    }

    @Override
    protected byte[] doInBackground(Void... voids) {
        try {
            String bizSequenceId = UUID.randomUUID().toString();
            String bizTime = Utils.getBizTime();
            // The challenge is time:random:uuid encoded in UTF-8. The same bytes are both signed
            // and sent as base64 in data_to_sign, so signer and verifier work on identical input.
            byte[] dataToSign = (bizTime + ":" + Utils.getRandom16Number() + ":" + bizSequenceId).getBytes("UTF-8");
            String dataToSignBase64 = Base64.encodeToString(dataToSign, Base64.NO_WRAP);
            JSONObject signJson = ((BaseFragment) fragment).getConfig();
            signJson.put("appid", appId);
            signJson.put("biz_type", "0201001");
            signJson.put("eid_cert_id", new JSONObject(eidCard.getEidCertId()));
            signJson.put("data_to_sign", dataToSignBase64);
            // The password comes from the "password" entry of params. The algorithm code 20 passed
            // here must agree with eid_sign_algorithm below.
            byte[] signBytes = eidCard.sign((String) params.get("password"), dataToSign, 20);
            signJson.put("eid_sign", Base64.encodeToString(signBytes, Base64.NO_WRAP));
            signJson.put("eid_sign_algorithm", "20");
            String url = Config.urlPaht + "/asserver/rest/active/biz/signverify/sync";
            return CustomHttpClient.post(url, signJson.toString()).getBytes();
        } catch (Exception e) {
            error = e;
            // String.valueOf turns a null message into "null" instead of throwing inside the
            // handler.
            return String.valueOf(e.getMessage()).getBytes();
        }
    }

    @Override
    protected void onPostExecute(byte[] result) {
        if (error != null) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        callBack.callBack(tag, result, fragment);
    }
}
