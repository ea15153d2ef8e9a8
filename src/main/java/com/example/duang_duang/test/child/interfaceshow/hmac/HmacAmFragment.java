/*
 * Runs an eID authentication from an NFC tap while showing a looping car animation. onCreateView
 * builds the screen and starts the animation. onNewIntent reads an IsoDep card and checks that it
 * is an eID card. It then has the card compute a MAC over a "time:random:sequence" string and
 * POSTs that string, the MAC and the card's carrier id in a background connection. callBack
 * receives the response, closes the loading dialog created in onNewIntent, and reports success
 * only when "result" is "00".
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

import java.util.UUID;

import org.json.JSONObject;

/**
 * 安全认证
 */
public class HmacAmFragment extends BaseFragment implements CustomCallBack{
    /**
     * Set on each NFC tap that reaches the card step, and used to get the carrier id and compute
     * the MAC.
     */
    private EidCard eidCard;
    public ImageView phoneCar,oldBack;
    /**
     * Created in onNewIntent and closed in callBack, so callBack relies on onNewIntent having run
     * first.
     */
    private LoadingDialog dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container argument is not used.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_scan, null);
        initView(view);
        initAnimation(view);
        return view;
    }

    public void initView(View view){
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
        oldBack = (ImageView) view.findViewById(R.id.old_back_img);
        // The old-back image is not used on this screen, so it is hidden.
        oldBack.setVisibility(View.GONE);
    }

    /**
     * 处理小车的动画
     * @param view
     */
    public void initAnimation(View view){

        // The car slides from its place to 130 pixels left, with no vertical move.
        TranslateAnimation animation = new TranslateAnimation(0,-130,0,0);
        animation.setDuration(2000);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
        // With RESTART and INFINITE, each 2000 ms cycle ends by jumping back to the start, so the
        // car loops without end.
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }

    public void onNewIntent(Intent intent,final Fragment fragment) {
        String action = intent.getAction();
        // Only tech-discovered NFC intents are handled; any other action leaves the screen
        // unchanged.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(tag);

        try {
            eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);

            boolean is_eid_card = eidCard.isEidCard();
            // A card that is not an eID card gets a toast, and no request is sent.
            if (is_eid_card) {

                int sign_algorithm = 10;
                // Shown only after every request field is built, so a failure while signing leaves
                // no dialog on screen.
                dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                try {

                    String biz_sequence_id = UUID.randomUUID().toString();
                    String biz_time = Utils.getBizTime();
                    //MAC签名随机数
                    String random16Number = Utils.getRandom16Number();
                    //时间:随机数:交易流水
                    String data_to_sign = biz_time + ":" + random16Number + ":" + biz_sequence_id;
                    // The same UTF-8 bytes are both sent as Base64 and given to the card for the
                    // MAC. For example, "T:R:U" is sent as its Base64 form alongside the MAC of
                    // exactly those bytes.
                    byte[] dataBytes = data_to_sign.getBytes("UTF-8");
				    String data_to_sign_base64 = Base64.encodeToString(dataBytes, Base64.NO_WRAP);

                    JSONObject requestParams = getConfig();
                    requestParams.put("biz_type", "0202002");
                    requestParams.put("idcarrier", eidCard.getCarrierId());
                    requestParams.put("data_to_sign", data_to_sign_base64);

                    // The MAC is computed on the card with algorithm code 10, and that code is
                    // sent with it as a string.
                    byte[] sign = eidCard.mac(dataBytes, sign_algorithm);
                    String sign_base64 = Base64.encodeToString(sign, Base64.NO_WRAP);
                    requestParams.put("eid_sign", sign_base64);
                    requestParams.put("eid_sign_algorithm", sign_algorithm+"");

                    //请求链接地址
                    String urlPath = Config.urlPaht + "/asserver/rest/hamc/biz/directlogin/sync";

                    dialog.show();
                    // The connection is given the "sign" tag and this fragment as its callback.
                    // callBack does not check the tag it receives.
                    new CustomHttpConnection(urlPath, "POST", requestParams, "sign", this,fragment).start();
                } catch (EidCardException e) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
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

    @Override
    public void callBack(String whichNeedCallBack, byte[] result,final Fragment fragment) {
        // The bytes are decoded with the platform default charset.
        String response = new String(result);
        dialog.close();
        try {
            JSONObject resultJson = new JSONObject(response);
            // Only a "result" of "00" counts as success. A non-JSON reply or a missing key falls
            // to the catch and shows the same failure toast.
            if ("00".equals(resultJson.getString("result"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("认证成功");
                builder.setTitle("恭喜您");
                // The "完成" button gets a listener built with this fragment.
                builder.setPositiveButton("完成", new HmacAmFragmentClosure(this));
                builder.create().show();
            }else {
                Toast.makeText(fragment.getActivity().getApplicationContext(),"认证失败",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),"认证失败",Toast.LENGTH_SHORT).show();
        }
    }
}
