/*
 * Shows a scanning screen with a looping image animation, then handles an NFC tag passed in by the
 * hosting activity. If the tag is an eID card, a password dialog collects the signing password and
 * starts a TokenTask with this fragment as its callback. The loading dialog and the card are kept
 * in fields because callBack, which closes that dialog, runs after onNewIntent. callBack parses
 * the JSON reply and either opens the result screen or shows a failure toast.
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
import com.example.duang_duang.test.child.HomeSignScanResultFragment;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class PkiSignScanFragment extends BaseFragment implements CustomCallBack{
    /**
     * Must be assigned in initView before initAnimation uses it, which onCreateView ensures by
     * calling the two in that order.
     */
    public ImageView phoneCar;
    EidCard eidCard;
    /**
     * Created in onNewIntent and closed in callBack, so callBack relies on an earlier onNewIntent
     * having set it.
     */
    LoadingDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_scan, container, false);
        initView(view);
        initAnimation(view);
        return view;
    }

    public void initView(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);
    }

    public void initAnimation(View view) {
        // Slides the image from its place to 130 pixels left, with no vertical move, over 2000 ms,
        // jumping back to the start each cycle without end.
        TranslateAnimation mAnimation = new TranslateAnimation(0, -130, 0, 0);
        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(mAnimation);
    }

    // Reads an NFC tag handed over by the host activity and asks for the eID signing password
    public void onNewIntent(Intent intent,Fragment fragment)
    {
        // Intents with any other action are ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isodep = IsoDep.get(tag);
            try {
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isodep);
                // Only cards that report themselves as eID get the password prompt; any other card
                // just gets a toast.
                boolean isEid = eidCard.isEidCard();
                if(isEid){

                    // The loading dialog is built here but only shown once the user confirms the
                    // password.
                    dialog=new LoadingDialog(fragment.getActivity()," 认证中...");
                    final EditText editText = new EditText(fragment.getActivity());
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle("请输入eID签名密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("确定", (dialogInterface, i) -> {
                                String password = editText.getText().toString();
                                dialog.show();
                                HashMap<String,Object> map=new HashMap();
                                map.put("password",password);
                                // Inside the lambda, this still refers to this fragment, so it is
                                // passed as the CustomCallBack that gets the task's result,
                                // together with the password stored under the key "password".
                                new TokenTask(eidCard,this,fragment,"sign","APP_ID_PLACEHOLDER",map).execute();
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }else{
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                }
            }
            catch(EidCardException ex){
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            catch(Exception e){
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void callBack(String methodName,byte[] bytes,Fragment fragment){
        // Decoded with the platform default charset.
        String value=new String(bytes);
        dialog.close();
        try {
            JSONObject jsonObject = new JSONObject(value);
            // A reply without a "result" key throws and falls into the catch, giving the same
            // failure toast as any code other than "00".
            String s=jsonObject.getString("result");
            if("00".equals(s)){
                HomeSignScanResultFragment homeSignScanResultFragment=new HomeSignScanResultFragment();
                // Opens the result screen in the fl_content container through commitFragment,
                // using the passed fragment's manager.
                homeSignScanResultFragment.commitFragment(fragment.getFragmentManager(),R.id.fl_content,false);
            }else{
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }
    }
}
