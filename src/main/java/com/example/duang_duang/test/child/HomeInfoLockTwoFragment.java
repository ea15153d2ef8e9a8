/*
 * Runs an NFC eID step: while waiting for a card, the view slides a car image on a loop. When the
 * host passes a tech-discovered intent to onNewIntent, the tag becomes an EidCard, and an eID card
 * gets a password dialog whose confirm button is handled by HomeInfoLockTwoFragmentClosure.
 * callBack takes a JSON reply. On "00" it stores the lock_yes argument and opens
 * HomeInfoLockResultFragment. The eidCard and dialog fields are set in onNewIntent, so it must run
 * before the getters or callBack read them.
 */
package com.example.duang_duang.test.child;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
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

public class HomeInfoLockTwoFragment extends BaseFragment implements CustomCallBack {
    /**
     * Stays null until onNewIntent gets a tech-discovered intent, and is replaced on each later
     * one.
     */
    EidCard eidCard;
    public ImageView phoneCar;
    /**
     * Created only when the tapped card passes isEidCard, and callBack closes it without a null
     * check.
     */
    LoadingDialog dialog;

    // 供 HomeInfoLockTwoFragmentClosure 访问字段
    public static EidCard getEidCard(HomeInfoLockTwoFragment fragment) {
        return fragment.eidCard;
    }

    public static LoadingDialog getDialog(HomeInfoLockTwoFragment fragment) {
        return fragment.dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_home_scan,container,false);
        //初始化这个布局，赋值操作要写在里面
        init(inflate);
        initAnimation(inflate);
        return inflate;
    }


    public void init(View view) {
        phoneCar = (ImageView) view.findViewById(R.id.phone_car);//小车的图片获取到
    }

    //    水平平移
    public void initAnimation(View v) {
        // Moves the image from its place to 130 pixels left with no vertical shift. With 2000 ms
        // and RESTART it slides left over 2 s, then jumps back.
        TranslateAnimation animation = new TranslateAnimation(0.0F, -130.0F, 0.0F, 0.0F);
        animation.setDuration(2000);
//        重复无数次
        animation.setRepeatCount(TranslateAnimation.INFINITE);
//        RESTART重复模式
        animation.setRepeatMode(TranslateAnimation.RESTART);
//        view是一个控件,加上动画播放
        phoneCar.setAnimation(animation);
    }

    public void onNewIntent(Intent intent, Fragment fragment) {
        //判断Action类型
        String action = intent.getAction();
        //判断并获取ISOCard
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            // Other actions leave the fields untouched.
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // IsoDep.get returns null for tags without ISO-DEP. Exceptions from the card calls below
        // end in a toast with the exception message.
        IsoDep isoDep = IsoDep.get(tag);
        //创建EidCard实例

        try {
            eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
            boolean bsupport = eidCard.isEidCard();
            if (bsupport) {
                //验证eID签名密码
                dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                // Masked password field, passed to the closure together with this fragment and the
                // caller's fragment.
                final EditText et = new EditText(fragment.getActivity());
                et.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(fragment.getActivity()).setTitle("请输入eID签名密码")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                        .setPositiveButton("确定", new HomeInfoLockTwoFragmentClosure(this, et, fragment))
                        .setNegativeButton("取消", null).show();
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
    public void callBack(String methodTag, byte[] bytes, Fragment fragment) {
        // Uses the platform default charset. A reply like {"result":"00"} succeeds. Any other
        // value, bad JSON or a missing result key shows the lock-failed toast.
        String json = new String(bytes);
        // Closed before parsing, so the loading dialog goes away on every outcome.
        dialog.close();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String result = jsonObject.getString("result");
            if (result.equals("00")) {
                HomeInfoLockResultFragment homeInfoLockResultFragment = new HomeInfoLockResultFragment();
                Bundle bundle = new Bundle();
                // Read from the passed fragment's arguments, saved first, then handed on under the
                // same key.
                String lock_yes = fragment.getArguments().getString("lock_yes");
                saveLockState(fragment, lock_yes);
                bundle.putString("lock_yes", lock_yes);
                homeInfoLockResultFragment.setArguments(bundle);
                homeInfoLockResultFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(),"锁失败",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),"锁失败",Toast.LENGTH_SHORT).show();
        }
    }

    public void saveLockState(Fragment fragment, String code) {
        SharedPreferences sp = fragment.getActivity().getSharedPreferences("ljq", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lock_yes", code);
        // commit writes synchronously; its boolean result is ignored.
        edit.commit();
    }
}
