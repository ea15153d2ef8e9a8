/*
 * Runs when a dialog button is clicked: it builds a one-time challenge, signs it with the card
 * using the text typed into signText, and sends the signature for real-name verification. The
 * request JSON starts from the fragment's config and adds the name and idnum fragment arguments,
 * the card's certificate id, the base64 challenge and the signature. The fragment's dialog is then
 * shown and a POST request is started. Any failure along the way is shown as a short toast.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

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

/**
 * Signs the generated challenge with the card and posts it for real-name verification.
 */
public class PkiRealNameScanFragmentClosure implements DialogInterface.OnClickListener {
    final PkiRealNameScanFragment scanFragment;
    final EditText signText;
    final Fragment fragment;

    public PkiRealNameScanFragmentClosure(PkiRealNameScanFragment scanFragment, EditText signText, Fragment fragment) {
        this.scanFragment = scanFragment;
        this.signText = signText;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A fresh random UUID on each click keeps every challenge different.
            String biz_sequence_id = UUID.randomUUID().toString();
            String biz_time = Utils.getBizTime();
            // The challenge is time, random number and sequence id joined by colons.
            String asciiStr = biz_time + ":" + Utils.getRandom16Number() + ":" + biz_sequence_id;
            // These exact bytes are both signed and sent as base64, so the signature and
            // data_to_sign match.
            byte[] data_to_sign_bs = asciiStr.getBytes("UTF-8");
            String data_to_sign_base64 = Base64.encodeToString(data_to_sign_bs, Base64.NO_WRAP);
            JSONObject sign_json = scanFragment.getConfig();
            sign_json.put("biz_type", "0101001");
            Map user_id_info = new HashMap();
            // If getArguments() returns null, the NullPointerException lands in the generic catch
            // and becomes a toast.
            user_id_info.put("name", scanFragment.getArguments().getString("name"));
            user_id_info.put("idtype", "01");
            user_id_info.put("idnum", scanFragment.getArguments().getString("idnum"));
            sign_json.put("user_id_info", new JSONObject(user_id_info));
            String eid_cert_id = PkiRealNameScanFragment.getEidCard(scanFragment).getEidCertId();
            // The certificate id string must itself be valid JSON, or a JSONException ends the
            // request here.
            sign_json.put("eid_cert_id", new JSONObject(eid_cert_id));
            sign_json.put("data_to_sign", data_to_sign_base64);
            // 20 is the signing algorithm id passed to the card
            byte[] sign_info_s = PkiRealNameScanFragment.getEidCard(scanFragment)
                    .sign(signText.getText().toString(), data_to_sign_bs, 20);
            // NO_WRAP keeps the base64 on one line with no embedded newlines.
            String sign_info = Base64.encodeToString(sign_info_s, Base64.NO_WRAP);
            sign_json.put("eid_sign", sign_info);
            // Must stay the same as the algorithm id passed to sign above.
            sign_json.put("eid_sign_algorithm", "20");
            String url = Config.urlPaht + "/asserver/rest/active/realname/signverify/sync";
            // The dialog is shown before the request starts.
            PkiRealNameScanFragment.getDialog(scanFragment).show();
            new CustomHttpConnection(url, "POST", sign_json, "sign", scanFragment, fragment).start();
        } catch (EidCardException e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
