/*
 * Runs an NFC eID registration screen: it shows a looping animated phone image, reads a card from
 * an NFC intent, asks for a signing password, and handles the registration result. onNewIntent
 * gets the NFC intent together with a fragment whose activity is used to build the dialogs and
 * toasts. When the tag is an eID card, onNewIntent creates the loading dialog that callBack later
 * closes, so callBack depends on onNewIntent having run first. callBack parses the result bytes as
 * JSON. On a "00" result it stores user_info in the "user" preferences and offers a way back.
 */
package com.example.duang_duang.test.child;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class RealNameTwoFragment extends BaseFragment implements CustomCallBack {
    public ImageView phoneCar;
    public ImageView backImg;

    /**
     * Assigned only in onNewIntent when an eID card is detected; callBack calls close on it
     * directly.
     */
    LoadingDialog dialog;


    public RealNameTwoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_scan, container, false);
        initView(view);
        // Must run after initView, because the animation is attached to phoneCar, which initView
        // assigns.
        initAnimation(view);
        return view;
    }

    public void initView(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
        backImg = (ImageView) view.findViewById(R.id.old_back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(getFragmentManager());
            }
        });
    }

    public void initAnimation(View view) {
        // Slides the image 130 pixels to the left with no vertical movement, over 2000 ms per
        // cycle; RESTART makes it jump back to its start on every repeat.
        TranslateAnimation animation = new TranslateAnimation(0f, -130f, 0f, 0f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);
    }


    /**
     * 解析卡片
     */
    EidCard eidCard;


    /**
     * Only ACTION_TECH_DISCOVERED intents are handled; any other action is ignored.
     */
    public void onNewIntent(Intent intent, Fragment fragment) {
        // 检测到NFC，开始解析卡片
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tagFromIntent = intent
                    .getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // IsoDep.get returns null for a tag that does not support ISO-DEP.
            IsoDep isoDep = IsoDep.get(tagFromIntent);
            try {
                // 输入nfc验证的isoDep对象
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                // Decides between the password prompt and the unsupported-card toast.
                boolean is_eid_card = eidCard.isEidCard();//判断eid卡
                if (is_eid_card) {
                    // The loading dialog is only constructed here and is not shown; the field
                    // keeps it so callBack can close it.
                    dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");

                    final EditText editText = new EditText(fragment.getActivity());
                    // The password variation masks the typed characters.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(fragment.getActivity());
                    // Passing null as the negative listener makes "取消" simply dismiss the dialog.
                    inputDialog.setTitle("请输入eID签名密码").setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNegativeButton("取消", null).show();
                } else {
                    //不支持eid卡
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (EidCardException eie) {
                //异常信息处理
                Toast.makeText(getActivity().getApplicationContext(),
                        eie.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                //异常信息处理
                Toast.makeText(getActivity().getApplicationContext(),
                        e.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void callBack(String methodTag, byte[] result, final Fragment fragment) {
        // Decodes the bytes with the platform default charset.
        String resultStr = new String(result);
        // Closed before parsing, so the loading dialog goes away on success and failure alike.
        dialog.close();
        try {
            JSONObject json = new JSONObject(resultStr);
            // Only "00" counts as success. Any other value leads to the failure toast. A missing
            // key or malformed JSON throws and reaches the same toast through the catch.
            if ("00".equals(json.getString("result"))) {
                SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);// 写入一个数据
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // With org.json, getString turns a non-string value, such as a nested object, into
                // its JSON text.
                String content = json.getString("user_info").toString();
                editor.putString("appidcode", content);
                // commit writes synchronously, so the stored value is saved before the success
                // dialog appears.
                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("注册成功");
                builder.setTitle("恭喜您");
                builder.setPositiveButton("完成",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Navigates back through the passed fragment's manager only after
                                // the user confirms.
                                back(fragment.getFragmentManager());
                            }
                        });

                builder.create().show();
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Catches parsing failures and shows the same message as a non-"00" result.
            Toast.makeText(fragment.getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
        }

    }

}
