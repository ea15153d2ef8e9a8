/*
 * Dialog button listener that logs in with an eID card. It builds a "time:random:sequence id"
 * string, signs its UTF-8 bytes with the card using the text entered in signText, and posts the
 * result as JSON in a background HTTP request. The JSON body is the outer fragment's config
 * object, which is changed in place. The progress dialog is shown just before the request starts.
 * Any card or other exception ends the attempt with a short toast.
 */
package com.example.duang_duang.test.child;

import android.app.Fragment;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.veltefen.sdk.EidCardException;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomHttpConnection;
import com.example.duang_duang.test.utils.Utils;

import java.util.UUID;

import org.json.JSONObject;

public class LoginEidFramentClosure implements DialogInterface.OnClickListener {
    public final LoginEidFrament outer;
    public final EditText signText;
    public final Fragment fragment;

    public LoginEidFramentClosure(LoginEidFrament outer, EditText signText, Fragment fragment) {
        this.outer = outer;
        this.signText = signText;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String bizSequenceId = UUID.randomUUID().toString();
            String bizTime = Utils.getBizTime();
            String random = Utils.getRandom16Number();
            // Data to sign: "<time>:<random>:<sequence id>"
            String dataToSign = bizTime + ":" + random + ":" + bizSequenceId;
            // These same bytes are sent Base64-encoded as data_to_sign and passed to sign, so the
            // data sent and the data signed stay identical.
            byte[] data = dataToSign.getBytes("UTF-8");

            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

            JSONObject json = this.outer.getConfig();
            json.put("biz_type", "0201002");

            JSONObject certId = new JSONObject(LoginEidFrament.getEidCard(this.outer).getEidCertId());
            json.put("eid_cert_id", certId);
            json.put("data_to_sign", base64);
            // The algorithm code 20 given here matches the eid_sign_algorithm string put below, so
            // changing one means changing the other.
            byte[] signData = LoginEidFrament.getEidCard(this.outer).sign(this.signText.getText().toString(), data, 20);
            String signResult = Base64.encodeToString(signData, Base64.NO_WRAP);
            json.put("eid_sign", signResult);
            json.put("eid_sign_algorithm", "20");

            String url = Config.urlPaht + "/asserver/rest/pki/biz/directlogin/sync";

            // If any earlier step throws, control goes to the catch blocks before this point, so
            // no dialog is shown and no request is sent.
            LoginEidFrament.getDialog(this.outer).show();

            (new CustomHttpConnection(url, "POST", json, "pki_login", this.outer, this.fragment)).start();
        } catch (EidCardException e) {
            Toast.makeText(this.fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            String error = ex.getMessage();
            Toast.makeText(this.fragment.getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
