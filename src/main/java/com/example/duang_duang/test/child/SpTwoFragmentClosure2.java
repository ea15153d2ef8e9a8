/*
 * Handles a dialog button press by signing a generated challenge with the eID card and then moving
 * to the next screen. The challenge is the business time, a 16-digit random number and a fresh
 * UUID joined by colons. It is signed with the text from signText and algorithm code 20, and
 * packed into the host's config JSON as base64 fields. Then SpTwoYoungFragment replaces the
 * content area. Any exception along the way only shows its message in a toast.
 */
package com.example.duang_duang.test.child;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.veltefen.sdk.EidCardException;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.Utils;

import java.util.UUID;

import org.json.JSONObject;

public class SpTwoFragmentClosure2 implements DialogInterface.OnClickListener {

    public final SpTwoFragment spTwoFragment;
    public final EditText signText;
    public final Fragment fragment;

    public SpTwoFragmentClosure2(SpTwoFragment spTwoFragment, EditText signText, Fragment fragment) {
        this.spTwoFragment = spTwoFragment;
        this.signText = signText;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            String biz_sequence_id = UUID.randomUUID().toString();
            String biz_time = Utils.getBizTime();
            // data to sign: time, random number and sequence id
            byte[] data_to_sign_bs = (biz_time + ":" + Utils.getRandom16Number() + ":" + biz_sequence_id)
                    .getBytes("UTF-8");
            String data_to_sign_base64 = Base64.encodeToString(data_to_sign_bs, Base64.NO_WRAP);
            JSONObject sign_json = spTwoFragment.getConfig();
            sign_json.put("biz_type", "0201001");
            String eidCertId = SpTwoFragment.getEidCard(spTwoFragment).getEidCertId();
            // The certificate id string is parsed as JSON, so a non-JSON value throws here and
            // ends in the generic catch below.
            sign_json.put("eid_cert_id", new JSONObject(eidCertId));
            sign_json.put("data_to_sign", data_to_sign_base64);
            // The raw challenge bytes are signed, not their base64 form; the 20 passed here
            // matches the eid_sign_algorithm value.
            String sign_info = Base64.encodeToString(SpTwoFragment.getEidCard(spTwoFragment)
                    .sign(signText.getText().toString(), data_to_sign_bs, 20), Base64.NO_WRAP);
            sign_json.put("eid_sign", sign_info);
            sign_json.put("eid_sign_algorithm", "20");
            String verifyUrl = Config.urlPaht + "/asserver/rest/active/biz/signverify/sync";
            SpTwoYoungFragment spTwoYoungFragment = new SpTwoYoungFragment();
            Bundle bundle = new Bundle();
            // Passes img_select on so the next screen gets the same selection as this one.
            bundle.putString("img_select", spTwoFragment.getArguments().getString("img_select"));
            spTwoYoungFragment.setArguments(bundle);
            spTwoYoungFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
        } catch (EidCardException e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
