/*
 * Scans an eID card over NFC and runs a password-protected sign check, while an endlessly sliding
 * phone image prompts the user to tap a card. onNewIntent opens the card through IsoDep, stores it
 * in eidCard and creates the loading dialog. It then shows a password prompt whose OK button goes
 * to HomeSignScanFragmentClosure, which reads that state through the static accessors. callBack
 * later closes the dialog and parses the JSON reply, so onNewIntent must have set dialog before
 * any callBack arrives.
 */
package com.example.duang_duang.test.child;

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

public class HomeSignScanFragment extends BaseFragment implements CustomCallBack {

    /**
     * Replaced on every detected card; the closure reads the latest one through getEidCard.
     */
    EidCard eidCard;
    public ImageView phoneCar;
    /**
     * Created only once a card is confirmed as eID; callBack closes it without a null check.
     */
    LoadingDialog dialog;

    public HomeSignScanFragment() {
    }

    // Accessors used by HomeSignScanFragmentClosure.
    public static EidCard getEidCard(HomeSignScanFragment fragment) {
        return fragment.eidCard;
    }

    public static LoadingDialog getDialog(HomeSignScanFragment fragment) {
        return fragment.dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_home_scan,container,false);
        initView(inflate);
        initAnimation(inflate);

        return inflate;
    }

    public void initView(View inflate) {
       phoneCar = (ImageView) inflate.findViewById(R.id.phone_car);
    }

    public void initAnimation(View inflate) {
        // Slides the image from its place to 130 pixels left in 2 seconds, then jumps back and
        // repeats forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, -130f, 0f, 0f);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);

        phoneCar.setAnimation(translateAnimation);
    }

    /**
     * Only tech-discovered NFC intents are handled; others are ignored. Dialogs and success toasts
     * use the passed fragment's activity, but error toasts use this fragment's own activity.
     */
    public void onNewIntent(Intent intent, final Fragment fragment) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // A failed open or eID check lands in one of the catch blocks and shows the
                // exception message as a toast.
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                boolean isEidCard =  eidCard.isEidCard();
                if (isEidCard) {
                    dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");

                    final EditText editText = new EditText(fragment.getActivity());
                    // Masks the typed signing password.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new AlertDialog.Builder(fragment.getActivity()).setTitle("请输入eID签名密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("确定", new HomeSignScanFragmentClosure(this, editText, fragment))
                            .setNegativeButton("取消", null).show();
                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                }
            } catch (EidCardException e) {
                Toast.makeText(this.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this.getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void callBack(String tag, byte[] result, Fragment fragment) {
        // Decodes the reply bytes with the platform default charset.
        String res = new String(result);
        dialog.close();

        try {
            JSONObject jsonObject = new JSONObject(res);
            String value = jsonObject.getString("result");
            // Only a "result" of "00" opens the result page; any other value, a missing key or
            // malformed JSON shows the same failure toast.
            if ("00".equals(value)) {

                HomeSignScanResultFragment homeSignScanResultFragment = new HomeSignScanResultFragment();
                homeSignScanResultFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
            } else{
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }
    }


}
