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

/**
 * Dialog button listener that signs a fresh challenge with the eID card and posts it for the
 * direct login request.
 */
public class HomeInfoLockTwoFragmentClosure
  implements DialogInterface.OnClickListener
{
  public final HomeInfoLockTwoFragment lockFragment;
  public final EditText signText;
  public final Fragment fragment;

  public HomeInfoLockTwoFragmentClosure(HomeInfoLockTwoFragment lockFragment, EditText signText, Fragment fragment)
  {
    this.lockFragment = lockFragment;
    this.signText = signText;
    this.fragment = fragment;
  }
  
  public void onClick(DialogInterface dialogInterface, int which)
  {
    try
    {
      String bizSequenceId = UUID.randomUUID().toString();
      String bizTime = Utils.getBizTime();
      // The time, a random number and a new UUID are joined by colons, so each click signs
      // different bytes.
      byte[] dataToSign = (bizTime + ":" + Utils.getRandom16Number() + ":" + bizSequenceId).getBytes("UTF-8");
      String dataToSignBase64 = Base64.encodeToString(dataToSign, Base64.NO_WRAP);
      JSONObject signJson = this.lockFragment.getConfig();
      signJson.put("biz_type", "0201002");
      String eidCertId = HomeInfoLockTwoFragment.getEidCard(this.lockFragment).getEidCertId();
      // The certificate id must be JSON object text; anything else throws JSONException, which the
      // general catch shows as a toast.
      signJson.put("eid_cert_id", new JSONObject(eidCertId));
      signJson.put("data_to_sign", dataToSignBase64);
      // The card signs exactly these bytes, so data_to_sign must encode this same array.
      byte[] signBytes = HomeInfoLockTwoFragment.getEidCard(this.lockFragment).sign(this.signText.getText().toString(), dataToSign, 20);
      String signInfo = Base64.encodeToString(signBytes, Base64.NO_WRAP);
      signJson.put("eid_sign", signInfo);
      // Must match the algorithm number passed to sign.
      signJson.put("eid_sign_algorithm", "20");
      String url = Config.urlPaht + "/asserver/rest/pki/biz/directlogin/sync";
      // Shown before the request starts, so a failure above leaves it hidden.
      HomeInfoLockTwoFragment.getDialog(this.lockFragment).show();
      new CustomHttpConnection(url, "POST", signJson, "pki_login", this.lockFragment, this.fragment).start();
      return;
    }
    catch (EidCardException e)
    {
      Toast.makeText(this.fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
      return;
    }
    catch (Exception e) {
      Toast.makeText(this.fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
}
