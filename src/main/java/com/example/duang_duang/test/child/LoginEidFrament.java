/*
 * Fragment for an eID card login screen that shows an endlessly sliding phone image and reacts to
 * NFC tags passed in through onNewIntent. For an ISO-DEP tag it gets an EidCard, checks it is an
 * eID card, prepares a loading dialog and asks for the signing password, handing the entry to
 * LoginEidFramentClosure. The result comes back through callBack as a JSON byte response, which
 * closes that loading dialog and shows a success dialog or a failure toast. The eidCard and dialog
 * fields carry state from onNewIntent to callBack and the static accessors, so onNewIntent must
 * run first.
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

public class LoginEidFrament extends BaseFragment implements View.OnClickListener, CustomCallBack {
    EidCard eidCard;
    LoadingDialog dialog;
    public ImageView oldBack,phoneCar,phoneView;

    // Accessors used by the dialog listeners
    public static EidCard getEidCard(LoginEidFrament fragment) {
        return fragment.eidCard;
    }

    /**
     * Returns null until an eID card has been detected, since only onNewIntent creates the dialog.
     */
    public static LoadingDialog getDialog(LoginEidFrament fragment) {
        return fragment.dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_login_eid,container,false);
        initView(view);
        initAnimation(view);
        return view;
    }

    public void initView(View view){
        oldBack= (ImageView) view.findViewById(R.id.old_back_img);
        phoneCar= (ImageView) view.findViewById(R.id.phone_car);
        phoneView= (ImageView) view.findViewById(R.id.phone_scan);
        oldBack.setOnClickListener(this);
    }
    /**
     * 初始化动画
     */
    public void initAnimation(View view){
        // Offsets are in pixels, so each 1.5 s cycle slides the image from its place to 130 px
        // left, then jumps back because of RESTART.
        TranslateAnimation animation = new TranslateAnimation(0f,-130f,0f,0f);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        phoneCar.setAnimation(animation);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.old_back_img:
                back(getFragmentManager());
                break;
        }

    }





    /**
     * The passed fragment supplies the Activity for the dialogs, while the catch blocks below take
     * their context from this fragment's own getActivity().
     */
    public void onNewIntent(final Intent intent, final Fragment fragment) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // IsoDep.get yields null for a tag without ISO-DEP support.
            IsoDep isoDep = IsoDep.get(tagFromIntent);

            try {
                eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                boolean is_eid_card =  eidCard.isEidCard();
                if(is_eid_card) {
                    // Created but not shown here; it is kept in the field so callBack can close it
                    // once the response arrives.
                    dialog=new LoadingDialog(fragment.getActivity()," 认证中...");
                    final EditText et = new EditText(fragment.getActivity());
                    // Combining TEXT with the PASSWORD variation masks the typed characters.
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//实现输入不可见
                    new AlertDialog.Builder(fragment.getActivity()).setTitle("请输入eID签名密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(et)
                            .setPositiveButton("确定", new LoginEidFramentClosure(this, et, fragment))
                            .setNegativeButton("取消", null)
                            .show();
                }else{
                    Toast.makeText(fragment.getActivity().getApplicationContext(),"不支持eID",Toast.LENGTH_SHORT).show();
                }
            } catch (EidCardException e) {
                Toast.makeText(getActivity().getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                Toast.makeText(getActivity().getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
            }

        }
    }
    @Override
    public void callBack(String methodTag,byte[] response, Fragment fragment) {
        // Decodes the bytes with the platform default charset before JSON parsing.
        String result = new String(response);
        // Depends on onNewIntent having stored the dialog; otherwise the field is still null here.
        dialog.close();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String callbackCode = jsonObject.getString("result");
            // Only the exact string "00" counts as success; any other code gives the failure
            // toast.
            if ("00".equals(callbackCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("恭喜您安全登录成功");
                builder.setTitle("安全登录成功");
                builder.setPositiveButton("完成", new LoginEidFramentClosure2(this, fragment));

                builder.create().show();

            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "认证失败", Toast.LENGTH_SHORT).show();
        }

    }
}
