/*
 * Builds and sends a signed real-name verification request when a dialog button is pressed. The
 * handler makes a colon-joined text from a time, a random number and a UUID. It signs that text
 * with the card through HomePwdResetScanFragment, using the PIN typed in signText. It adds the
 * text, the signature, the user's identity and the certificate ID to the fragment's config JSON,
 * then POSTs it with CustomHttpConnection. Any failure is reported as a toast.
 */
package com.example.duang_duang.test.child.interfaceshow;

import android.app.Fragment;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.veltefen.sdk.EidCardException;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomHttpConnection;
import com.example.duang_duang.test.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HomePwdResetScanFragmentClosure implements DialogInterface.OnClickListener {
    private final HomePwdResetScanFragment scanFragment;
    private final Fragment fragment;
    private final EditText signText;

    public HomePwdResetScanFragmentClosure(HomePwdResetScanFragment scanFragment,
                                   Fragment fragment,
                                   EditText signText) {
        this.scanFragment = scanFragment;
        this.fragment = fragment;
        this.signText = signText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            // The signed text has the form time:random16:uuid. The same UTF-8 bytes are signed and
            // also sent base64-encoded as data_to_sign, so the server can check the signature
            // against exactly those bytes.
            String biz_sequence_id = UUID.randomUUID().toString();
            String biz_time = Utils.getBizTime();
            String random_number = Utils.getRandom16Number();
            String original_data = biz_time + ":" + random_number + ":"
                    + biz_sequence_id;
            byte[] data_needs_sign = original_data.getBytes("UTF-8");
            String data_to_sign_base64 = Base64.encodeToString(
                    data_needs_sign, Base64.NO_WRAP);
            JSONObject config_json = scanFragment.getConfig();

            config_json.put("biz_type", "0101001");
            Map<String, String> map = new HashMap<String, String>();
            // The fragment's arguments must carry "name" and "idnum". A missing bundle throws, and
            // the catch below turns that into a toast, so no request is sent.
            map.put("name", fragment.getArguments().getString("name"));
            map.put("idtype", "01");
            map.put("idnum", fragment.getArguments().getString("idnum"));
            JSONObject user_id_info = new JSONObject(map);
            config_json.put("user_id_info", user_id_info);

            // 存储证书ID
            String eid_cert_json = HomePwdResetScanFragment.getEidCard(scanFragment).getEidCertId();
            // The card returns its certificate ID as JSON text, which is parsed here so it nests
            // as an object rather than a quoted string.
            JSONObject eid_cert_id = new JSONObject(eid_cert_json);
            config_json.put("eid_cert_id", eid_cert_id);

            // 存储生成的原文
            config_json.put("data_to_sign", data_to_sign_base64);

            // 计算签名值
            String sign_pass = signText.getText().toString();
            // The signature is computed over the raw bytes, not the base64 text. The algorithm
            // code 20 passed here must match the eid_sign_algorithm value stored below.
            byte[] sign_info_bs = HomePwdResetScanFragment.getEidCard(scanFragment).sign(
                    sign_pass, data_needs_sign, 20);
            String sign_info = Base64.encodeToString(sign_info_bs, Base64.NO_WRAP);

            // 存储签名值
            config_json.put("eid_sign", sign_info);
            config_json.put("eid_sign_algorithm", "20");

            String url = Config.urlPaht
                    + "/asserver/rest/active/realname/signverify/sync";

            // 调用接口
            HomePwdResetScanFragment.getDialog(scanFragment).show();
            // The progress dialog is shown before the connection starts. The connection gets the
            // "sign" tag and both fragments, so handling of the reply is left to it.
            CustomHttpConnection httpConnection = new CustomHttpConnection(url, "POST",
                    config_json, "sign", scanFragment, fragment);
            httpConnection.start();

        } catch (EidCardException e) {
            // A failure at any earlier step stops before the request starts. The user sees only
            // the exception message.
            Toast.makeText(fragment.getActivity().getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
