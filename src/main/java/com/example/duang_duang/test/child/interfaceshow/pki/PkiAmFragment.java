/*
 * Shows a looping phone animation and asks for the eID signing PIN once a card is found. When a
 * tech-discovered NFC intent is delivered through onNewIntent, it opens the eID card on the tag
 * and shows the PIN prompt. The prompt's OK button is handled by PkiAmFragmentClosure, which
 * reaches eidCard and the loading dialog through the static accessors. callBack is where a
 * CustomCallBack result arrives, in the shape TokenTask's onPostExecute delivers it. It closes the
 * loading dialog and treats a JSON reply whose "result" is "00" as a successful login.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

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

/**
 * PKI安全登录
 */
public class PkiAmFragment extends BaseFragment implements CustomCallBack {
    /**
     * Replaced each time the factory succeeds for a tag; the accessors read whatever value it
     * currently holds.
     */
    private EidCard eidCard;
    private LoadingDialog dialog;
    public ImageView phoneCar, oldBack;

    // Accessors used by the dialog listeners
    public static EidCard getEidCard(PkiAmFragment fragment) {
        return fragment.eidCard;
    }

    public static LoadingDialog getDialog(PkiAmFragment fragment) {
        return fragment.dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_scan, container, false);
        initView(view);
        initAnimation(view);
        return view;
    }

    public void initView(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
        oldBack = (ImageView) view.findViewById(R.id.old_back_img);
        oldBack.setVisibility(View.GONE);
    }

    public void initAnimation(View view) {
        // Slides the image from its place to 130 px left over 2 s, then jumps back and repeats
        // without end.
        TranslateAnimation animation = new TranslateAnimation(0, -130, 0, 0);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }

    /**
     * This is not a lifecycle override: the host passes in the intent and the fragment whose
     * activity supplies the dialogs. Any other intent action is ignored.
     */
    public void onNewIntent(Intent intent, final Fragment fragment) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isoDep = IsoDep.get(tag);
            try {
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                if (eidCard.isEidCard()) {
                    // The loading dialog is created before the PIN prompt appears, so it exists by
                    // the time callBack closes it.
                    dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                    final EditText editText = new EditText(fragment.getActivity());
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Cancel has a null listener, so it only dismisses the prompt and leaves the
                    // card unused.
                    new AlertDialog.Builder(fragment.getActivity()).setTitle("请输入eID签名密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("确定", new PkiAmFragmentClosure(this, editText, fragment))
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                }
            } catch (EidCardException e) {
                // Both failure kinds end the same way, as a toast of the exception message. These
                // branches use this fragment's own activity rather than the passed fragment's.
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBack(String tag, byte[] result, Fragment fragment) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String res = new String(result);
        dialog.close();
        try {
            JSONObject jsonObject = new JSONObject(res);
            // Only "00" counts as success. A missing key, or a body that is not JSON such as the
            // error text TokenTask returns on failure, throws into the catch and gets the same
            // failure toast.
            if ("00".equals(jsonObject.getString("result"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("恭喜您安全登录成功");
                builder.setTitle("安全登录成功");
                builder.setPositiveButton("完成", new PkiAmFragmentClosure2(this));
                builder.create().show();
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }
    }
}
