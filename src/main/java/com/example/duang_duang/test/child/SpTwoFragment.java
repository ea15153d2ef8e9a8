/*
 * Fragment that shows a phone image sliding in a loop while it waits for a card, then handles an
 * NFC tech-discovered intent forwarded to onNewIntent. The tag is wrapped as IsoDep and handed to
 * the SDK factory, and the resulting card is stored in eidCard. If the card reports itself as eID,
 * a password dialog appears whose confirm listener gets this fragment, the text field and the
 * passed fragment, and that listener can read the card through getEidCard.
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

/**
 * 手机docker动画
 */
public class SpTwoFragment extends BaseFragment implements CustomCallBack{

    public String imgSelect;//选择的图像
    public ImageView phoneCar;//动画
    public ImageView oldBack;//返回上一层

    private LoadingDialog dialog;
    EidCard eidCard;

    // 供对话框监听器读取 onNewIntent 中识别到的卡
    public static EidCard getEidCard(SpTwoFragment fragment) {
        return fragment.eidCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_scan, container, false);
        init(view);
        initAnimation(view);
        return view;
    }

    public void init(View view){
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
        oldBack = (ImageView) view.findViewById(R.id.old_back_img);
        oldBack.setOnClickListener(new SpTwoFragmentClosure(this));
        // Falls back to an empty string when the arguments lack the key.
        imgSelect = this.getArguments().getString("img_select","");
    }

    public void initAnimation(View view){
        // Moves the image from its own position to 130 pixels left, with no vertical change.
        TranslateAnimation animation = new TranslateAnimation(0f, -130f, 0f, 0f);
        animation.setDuration(2000);
        // With INFINITE and RESTART, each two-second pass jumps back to the start rather than
        // reversing.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }

    public void onNewIntent(Intent intent, final Fragment fragment) {
        // Intents with any other action are ignored, so the stored card stays unchanged.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            IsoDep isodep = IsoDep.get(tag);

            try {
                // The card is assigned before the eID check, so a non-eID card still replaces the
                // previous one.
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isodep);
                boolean is_idsp_card = eidCard.isEidCard();

                if (is_idsp_card) {
                    dialog = new LoadingDialog(fragment.getActivity()," 认证中...");
                    final EditText editText = new EditText(fragment.getActivity());
                    // Combining the text class with the password variation masks the typed
                    // characters.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(fragment.getActivity());
                    // A null negative listener means Cancel only dismisses the dialog.
                    inputDialog.setTitle("请输入eID签名密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("确定", new SpTwoFragmentClosure2(this, editText, fragment))
                            .setNegativeButton("取消",null).show();
                }else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                }
            } catch (EidCardException e) {
                // The error toasts use this fragment's own activity, while the success path uses
                // the passed fragment's activity.
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Required by CustomCallBack and left empty, so results sent here are discarded.
     */
    @Override
    public void callBack(String methodTag,byte[] result,Fragment fragment) {
    }
}
