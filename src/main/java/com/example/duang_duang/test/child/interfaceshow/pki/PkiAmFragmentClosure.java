/*
 * Dialog click handler that builds and sends a signed direct-login request. It joins business
 * time, a random number and a fresh UUID with colons, signs the UTF-8 bytes of that string on the
 * eID card using the text typed into signText, and adds the data, signature, certificate id and
 * algorithm to the fragment's config JSON. It then shows the fragment's dialog and starts a
 * CustomHttpConnection tagged "sign", reporting any exception as a short toast.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.veltefen.sdk.EidCardException;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomHttpConnection;
import com.example.duang_duang.test.utils.Utils;

import java.util.UUID;

import org.json.JSONObject;

public class PkiAmFragmentClosure
        implements DialogInterface.OnClickListener {
    public final PkiAmFragment pkiAmFragment;
    public final EditText signText;
    public final android.app.Fragment fragment;

    public PkiAmFragmentClosure(PkiAmFragment pkiAmFragment, EditText signText, android.app.Fragment fragment) {
        this.pkiAmFragment = pkiAmFragment;
        this.signText = signText;
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // 生成bizSequenceId
            String bizSequenceId = UUID.randomUUID().toString();
            // 生成bizTime
            String bizTime = Utils.getBizTime();
            // 生成16位随机数
            String random16Num = Utils.getRandom16Number();
            // 拼接dataToSign
            String dataToSign = bizTime + ":" + random16Num + ":" + bizSequenceId;
            // base64编码
            byte[] data_to_sign_bs = dataToSign.getBytes("UTF-8");
            // NO_WRAP keeps the Base64 on one line with no trailing newline, so it fits cleanly
            // into one JSON string value.
            String data_to_sign_base64 = android.util.Base64.encodeToString(data_to_sign_bs,
                    android.util.Base64.NO_WRAP);


            // put replaces any key of the same name already present in the returned config object.
            JSONObject signJson = pkiAmFragment.getConfig();
            signJson.put("biz_type", "0201002");

            // The card returns the certificate id as JSON text; parsing it nests it as an object,
            // not a string, and malformed text throws a JSONException caught below.
            String eidCertJson = PkiAmFragment.getEidCard(pkiAmFragment).getEidCertId();
            JSONObject eidCertId = new JSONObject(eidCertJson);
            signJson.put("eid_cert_id", eidCertId);

            signJson.put("data_to_sign", data_to_sign_base64);

            // 签名，算法编号为20
            byte[] signAlg_PKCS1_V1_5_bs = PkiAmFragment.getEidCard(pkiAmFragment).sign(signText.getText().toString(), data_to_sign_bs, 20);
            // The signed bytes are exactly the bytes encoded into data_to_sign, so the signature
            // covers that field once decoded.
            String eid_sign_s = android.util.Base64.encodeToString(signAlg_PKCS1_V1_5_bs, android.util.Base64.NO_WRAP);
            signJson.put("eid_sign", eid_sign_s);
            // Sent as text; it matches the 20 passed to sign above.
            signJson.put("eid_sign_algorithm", "20");

            String url = Config.urlPaht + "/asserver/rest/pki/biz/directlogin/sync";
            // Shown before the request starts; this handler never dismisses it.
            PkiAmFragment.getDialog(pkiAmFragment).show();

            CustomHttpConnection customHttpConnection = new CustomHttpConnection(url, "POST", signJson, "sign", pkiAmFragment, fragment);
            customHttpConnection.start();
        } catch (EidCardException e) {
            // Card errors and all other exceptions are reported the same way, as a short toast of
            // the exception message.
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
