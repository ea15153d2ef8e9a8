/*
 * Runs an NFC identity check against a server. onCreateView builds the screen and starts a looping
 * animation. When the host forwards an NFC tag intent to onNewIntent, the tag is opened as an
 * IsoDep card and checked with isEidCard. The card then computes a MAC over a "time:random:id"
 * string, which is posted as JSON. The reply comes back through callBack. The eidCard and dialog
 * fields are shared: onNewIntent creates the dialog and callBack closes it, so callBack depends on
 * onNewIntent having run first.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.EidCardFactory;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.CustomHttpConnection;
import com.example.duang_duang.test.utils.LoadingDialog;
import com.example.duang_duang.test.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements CustomCallBack so the CustomHttpConnection started in onNewIntent can deliver the
 * server reply to callBack.
 */
public class HmacRealNameScanFragment extends BaseFragment implements CustomCallBack {

    public ImageView phoneCar;
    /**
     * Replaced on every discovered tag, so it always refers to the most recently read card.
     */
    private EidCard eidCard;
    /**
     * A new dialog is created for each accepted card, and callBack closes whichever one was
     * created last.
     */
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_scan, null);
            initView(view);
            // Must come after initView, because initAnimation uses phoneCar, which initView
            // assigns.
            initAnimation(view);

            return view;
    }


    public void initView(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
    }

    public void initAnimation(View view) {
        // 创建一个TranslateAnimation，因为是要移动，所以用它
        // 他的构造函数的四个参数用来表示开始和结束的横纵坐标
        TranslateAnimation animation = new TranslateAnimation(0, -130, 0, 0);
        // 设置时长
        animation.setDuration(2000);
        // Moves phoneCar 130 pixels to the left over 2000 ms, then RESTART snaps it back to the
        // start point instead of reversing, repeating without end.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }


    /**
     * All other intent actions are ignored. Dialogs and toasts use the passed fragment's activity,
     * but the outer catch blocks use this fragment's own getActivity.
     */
    public void onNewIntent(Intent intent, Fragment fragment) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Any exception from here on, including one from a tag without IsoDep support, ends in
            // a toast showing its message.
            IsoDep isodep = IsoDep.get(tag);
            try {
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isodep);
                boolean isEid = eidCard.isEidCard();

                if (isEid) {
                    // Used both for the MAC call and, as a decimal string, for eid_sign_algorithm,
                    // so the card and the server see the same value.
                    int eidSignAlgorithm = 10;
                    dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                    String url = null;
                    try {
                        // 待签名数据
                        String biz_sequence_id = UUID.randomUUID().toString(); // 生成全局唯一的biz_sequence_id
                        String biz_time = Utils.getBizTime();// 当前业务时间
                        String biz_random16 = Utils.getRandom16Number(); // 16位随机数
                        // For example, time T, random R and id U give "T:R:U". The UTF-8 bytes of
                        // this string are signed, and their Base64 form is sent as data_to_sign,
                        // so the server gets both the data and the MAC over the same bytes.
                        String string_to_sign = biz_time + ":" + biz_random16 + ":" + biz_sequence_id;
                        byte[] data_to_sign_bs = string_to_sign.getBytes("UTF-8");
                        String data_to_sign_base64 = Base64.encodeToString(data_to_sign_bs, Base64.NO_WRAP);

                        JSONObject jsonObjectRequest = getConfig();

                        jsonObjectRequest.put("biz_type", "0102001");
                        Map<String, String> hashMap = new HashMap<>();
                        // The fragment arguments must carry name and idnum. If the arguments are
                        // null, the resulting exception is caught by the inner handler and shown
                        // as a toast.
                        hashMap.put("name", getArguments().getString("name"));
                        hashMap.put("idtype", "01");
                        hashMap.put("idnum", getArguments().getString("idnum"));


                        jsonObjectRequest.put("user_id_info", new JSONObject(hashMap));


                        // eid卡的运营商id
                        jsonObjectRequest.put("idcarrier", eidCard.getCarrierId());
                        // 待签名数据
                        jsonObjectRequest.put("data_to_sign", data_to_sign_base64);

                        // The MAC is computed over the raw UTF-8 bytes, not over the Base64 text
                        // sent alongside it.
                        byte[] signInfo_bs = eidCard.mac(data_to_sign_bs, eidSignAlgorithm);
                        String signInfo_base64 = Base64.encodeToString(signInfo_bs, Base64.NO_WRAP);

                        // EidSDK签名返回值
                        jsonObjectRequest.put("eid_sign", signInfo_base64);
                        jsonObjectRequest.put("eid_sign_algorithm", "" + eidSignAlgorithm);

                        url = Config.urlPaht + "/asserver/rest/hmac/realname/signverify/sync";

                        // Shown only once the request is fully built. An exception before this
                        // point leaves the dialog created but never shown.
                        dialog.show();
                        // The "sign" tag is returned as methodTag, which callBack does not check.
                        CustomHttpConnection customHttpConnection = new CustomHttpConnection(url, "POST", jsonObjectRequest, "sign", this, fragment);
                        customHttpConnection.start();


                    } catch (EidCardException e) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                }
            } catch (EidCardException e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void callBack(String methodTag, byte[] resultBytes, final Fragment fragment) {
        //认证结果放在Http数据流中
        String result = new String(resultBytes);
        // Closed before parsing, so the dialog disappears whether the check succeeds, fails or the
        // reply cannot be parsed.
        dialog.close();
        try {

            JSONObject jsonObject = new JSONObject(result);

            // Only an exact "00" in result counts as success. A missing key or invalid JSON throws
            // and reaches the catch, which shows the same failure toast as a non-"00" result.
            if ("00".equals(jsonObject.getString("result"))) {
                //认证成功
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("认证成功");
                builder.setTitle("恭喜您");
                // The closure receives this fragment and runs when the user taps the positive
                // button.
                builder.setPositiveButton("完成", new HmacRealNameScanFragmentClosure(this));

                builder.create().show();
            } else {
                //认证失败
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            //解析失败
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }

    }


}
