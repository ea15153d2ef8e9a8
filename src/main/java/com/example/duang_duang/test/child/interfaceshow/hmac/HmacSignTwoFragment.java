/*
 * Runs an HMAC sign-and-verify flow with an NFC eID card. The fragment shows an animated phone
 * image. When the host passes in an NFC tech-discovered intent, it builds a time:random:UUID
 * payload and has the card compute a MAC over it. It then posts the Base64 payload, the MAC and
 * the config fields to a sign-verify endpoint. The HTTP callback either opens the scan-result
 * fragment or shows a failure toast. onNewIntent must run before callBack, because it creates the
 * loading dialog that callBack closes.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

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
import com.veltefen.sdk.EidCardFactory;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.HomeSignScanResultFragment;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.CustomHttpConnection;
import com.example.duang_duang.test.utils.LoadingDialog;
import com.example.duang_duang.test.utils.Utils;

import java.util.UUID;

import org.json.JSONObject;

public class HmacSignTwoFragment extends BaseFragment implements CustomCallBack {

    public HmacSignTwoFragment() {
    }

    public ImageView phoneCar;

    private EidCard eidCard;

    private LoadingDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so no layout params from the container are
        // applied to the root view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_scan, null);

        initView(view);
        // initView must run first, because initAnimation animates the phoneCar view it assigns.
        initAnimation(view);
        return view;
    }

    public void initView(View view){
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
    }

    public void initAnimation(View view) {
        // Slides the image up to 130 pixels to the left on the X axis with no vertical move; with
        // RESTART it jumps back to the start each 2-second cycle, forever.
        TranslateAnimation animation = new TranslateAnimation(0, -130, 0, 0);
        animation.setDuration(2000);//设置动画持续时间

        animation.setRepeatCount(Animation.INFINITE);//设置重复次数

        animation.setRepeatMode(Animation.RESTART);

        phoneCar.setAnimation(animation);

    }

    /**
     * The host calls this with the new intent, and any other action is ignored. The passed
     * fragment supplies the context for toasts and the dialog, and it is handed to the HTTP
     * request so that callBack receives it back.
     */
    public void onNewIntent(Intent intent, Fragment fragment) {

        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isoDep = IsoDep.get(tag);

            try {
                // Wraps the card's IsoDep channel; failures here or in isEidCard reach the outer
                // catches, which toast through this fragment's own activity.
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                boolean is_eid_card = eidCard.isEidCard();
                if (is_eid_card) {
                    // The dialog is created before signing but shown only after the request is
                    // fully built, so a signing failure leaves it hidden.
                    dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                    try {
                        String randomUUID = UUID.randomUUID().toString();
                        String bizTime = Utils.getBizTime();
                        String randomNumber16 = Utils.getRandom16Number();
                        //时间:随机数:tran_seq_id
                        String data = bizTime + ":" + randomNumber16 + ":" + randomUUID;
                        byte[] dataBytes = data.getBytes("UTF-8");
                        //base64后的请求数据
                        String dataBase64 = Base64.encodeToString(dataBytes,Base64.NO_WRAP);

                        JSONObject json = getConfig();

                        json.put("biz_type","0202001");     //业务类型
                        json.put("idcarrier",eidCard.getCarrierId());
                        json.put("data_to_sign",dataBase64);  //原始的业务数据
                        // Algorithm code 10 here matches the "10" sent as eid_sign_algorithm. The
                        // MAC covers the raw UTF-8 bytes, while the server receives the same bytes
                        // Base64-encoded in data_to_sign.
                        byte[] signResult = eidCard.mac(dataBytes, 10);
                        String sign_base64 = Base64.encodeToString(signResult, Base64.NO_WRAP);
                        json.put("eid_sign", sign_base64);  //签名值
                        json.put("eid_sign_algorithm", "10");  //签名算法类型

                        final String url = Config.urlPaht + "/asserver/rest/hmac/biz/signverify/sync";

                        dialog.show();

                        // "sign" comes back as methodName, and this object receives the response
                        // through callBack.
                        new CustomHttpConnection(url, "POST", json, "sign", this
                                , fragment).start();
                    } catch (com.veltefen.sdk.EidCardException e) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (com.veltefen.sdk.EidCardException e) {
                Toast.makeText(HmacSignTwoFragment.this.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(HmacSignTwoFragment.this.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBack(String methodName, byte[] resultArr, Fragment fragment) {
        // The response is decoded with the platform default charset.
        String outResult = new String(resultArr);

        // The dialog is closed before parsing, so it is dismissed whatever the outcome.
        dialog.close();

        try {

            JSONObject outJson = new JSONObject(outResult);

            String result = outJson.getString("result");

            // Only a result of "00" counts as success. A missing "result" key or a body that is
            // not JSON throws into the catch, giving the same failure toast.
            if ("00".equals(result)) {

                HomeSignScanResultFragment homeSignScanResultFragment = new HomeSignScanResultFragment();
                homeSignScanResultFragment.commitFragment(fragment.getFragmentManager() , R.id.fl_content, false);

            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败" , Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }

    }


}
