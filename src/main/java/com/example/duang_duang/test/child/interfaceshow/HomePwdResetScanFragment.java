/*
 * Reads an eID card over NFC as the first step of a password reset. When shown, the fragment loops
 * a sliding animation on the phone image. On an NFC tech-discovered intent, onNewIntent opens the
 * tag as IsoDep and gets an EidCard from the factory. If the card qualifies, it creates the
 * loading dialog and asks for the signing password, handing the OK button to
 * HomePwdResetScanFragmentClosure. callBack later closes that dialog and parses the JSON reply, so
 * it relies on onNewIntent having set the dialog field first.
 */
package com.example.duang_duang.test.child.interfaceshow;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.EidCardFactory;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.LoadingDialog;

import org.json.JSONObject;

public class HomePwdResetScanFragment extends BaseFragment implements CustomCallBack{

    public HomePwdResetScanFragment() {
    }

    public ImageView phoneCar;

    /**
     * Gives outside code the card and dialog fields set in onNewIntent. The dialog stays null
     * until a card passes the eID check.
     */
    public static EidCard getEidCard(HomePwdResetScanFragment fragment) {
        return fragment.eidCard;
    }

    public static LoadingDialog getDialog(HomePwdResetScanFragment fragment) {
        return fragment.dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_scan, null);
        initView(view);
        initAnimation(view);

        return view;
    }

    public void initView(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
    }

    public void initAnimation(View view) {
        // The offsets are in pixels from the view's own position, so the image slides 130 px left
        // over 2 s. RESTART then snaps it back to the start instead of reversing, and it repeats
        // forever.
        TranslateAnimation animation = new TranslateAnimation(
                0, -130, 0, 0);
        animation.setDuration(2000);// 设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);    //重复次数
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }

    EidCard eidCard;
    LoadingDialog dialog;

    public void onNewIntent(final Intent intent, final Fragment fragment) {
        String action = intent.getAction();
        // Any other action is ignored, so only tag discovery starts a card read.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }
        Tag mTag;
        mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // IsoDep.get returns null for tags without ISO-DEP support. The factory call below then
        // sees that null.
        IsoDep isoDep = IsoDep.get(mTag);
        try {
            // 创建实例
            eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
            // 判断是eID转

            boolean is_eid_card = eidCard.isEidCard();
            if (is_eid_card) {
                // The dialog is only built here, not shown. callBack closes it, so it must exist
                // before callBack runs.
                dialog=new LoadingDialog(fragment.getActivity()," 认证中...");

                final EditText signText = new EditText(fragment.getActivity());
                // The password variation masks the typed signing password.
                signText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("请输入eID签名密码").setIcon(
                        android.R.drawable.ic_dialog_info).setView(
                        signText).setPositiveButton("确定",
                        new HomePwdResetScanFragmentClosure(this, fragment, signText)).setNegativeButton("取消", null).show();
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
            }
        } catch (EidCardException e) {
            Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception em) {
            Toast.makeText(getActivity().getApplicationContext(), em.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack(String method, byte[] result,Fragment fragment) {
        // The reply bytes are decoded with the platform default charset.
        String resultStr = new String(result);
        dialog.close();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // Only a result of "00" counts as success. Any other code shows the failure toast.
            if (!"00".equals(jsonObject.getString("result"))) {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // On success, the password input fragment is placed in the fl_content container of
                // the host fragment's manager.
                new HomePwdResetInputFragment().commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
            }
        } catch (Exception e) {
            // Reached when the reply is not JSON or lacks a result field. The raw reply text is
            // then shown as the toast.
            dialog.close();
            Toast.makeText(fragment.getActivity().getApplicationContext(), resultStr, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
