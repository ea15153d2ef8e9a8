/*
 * Runs an NFC eID check inside a fragment. The view shows an endlessly sliding phone image. When a
 * tech-discovered NFC intent is passed in, the tag is opened as IsoDep and wrapped in an EidCard;
 * if the card reports itself as eID, a password prompt appears and its confirm listener gets this
 * fragment, the entry field and the caller fragment. callBack later receives the reply bytes,
 * closes the loading dialog made for that prompt, and on a "00" result stores user_info in the
 * "user" preferences and shows a completion dialog.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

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

import com.android.tools.fd.runtime.IncrementalChange;
import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.EidCardFactory;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.utils.CustomCallBack;
import com.example.duang_duang.test.utils.LoadingDialog;

import org.json.JSONObject;

public class PkiRealNameScanFragment extends BaseFragment implements CustomCallBack {

    /**
     * Incremental change support.
     */
    public static transient volatile IncrementalChange $change;

    public ImageView phoneCar;

    /**
     * Replaced by each NFC intent that reaches the factory call in onNewIntent; getEidCard exposes
     * it to other classes.
     */
    EidCard eidCard;

    /**
     * Created in onNewIntent only for a card that passes isEidCard, and closed in callBack when
     * the reply arrives.
     */
    LoadingDialog dialog;

    // Accessors used by the dialog listeners
    public static EidCard getEidCard(PkiRealNameScanFragment fragment) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            return (EidCard) localChange.access$dispatch("getEidCard.(Lcom/example/duang_duang/test/child/interfaceshow/pki/PkiRealNameScanFragment;)Lcom/veltefen/sdk/EidCard;", new Object[]{fragment});
        }
        return fragment.eidCard;
    }

    public static LoadingDialog getDialog(PkiRealNameScanFragment fragment) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            return (LoadingDialog) localChange.access$dispatch("getDialog.(Lcom/example/duang_duang/test/child/interfaceshow/pki/PkiRealNameScanFragment;)Lcom/example/duang_duang/test/utils/LoadingDialog;", new Object[]{fragment});
        }
        return fragment.dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            return (View) localChange.access$dispatch("onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", new Object[]{this, inflater, container, savedInstanceState});
        } else {
            // Inflated with a null root, so layout params from the container are not applied to
            // the returned view.
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_home_scan, null);
            // initView must run first, because initAnimation dereferences phoneCar, which is still
            // null until initView binds it.
            initView(view);
            initAnimation(view);
            return view;
        }
    }

    public void initView(View view) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            localChange.access$dispatch("initView.(Landroid/view/View;)V", new Object[]{this, view});
        } else {
            phoneCar = (ImageView) view.findViewById(R.id.phone_car);
        }

    }


    public void initAnimation(View view) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            localChange.access$dispatch("initAnimation.(Landroid/view/View;)V", new Object[]{this, view});
        } else {
            // Moves the image from its place to 130 pixels left over 2000 ms, then snaps back and
            // repeats forever, since RESTART is used rather than REVERSE.
            TranslateAnimation animation = new TranslateAnimation(0, -130, 0, 0f);
            animation.setDuration(2000);
            animation.setRepeatCount(TranslateAnimation.INFINITE);
            animation.setRepeatMode(TranslateAnimation.RESTART);
            phoneCar.setAnimation(animation);
        }

    }


    /**
     * The fragment argument, not this fragment, supplies the Activity for the prompt and toasts on
     * the card path, while both catch blocks use this fragment's own getActivity.
     */
    public void onNewIntent(Intent intent, final Fragment fragment) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            localChange.access$dispatch("onNewIntent.(Landroid/content/Intent;Landroid/app/Fragment;)V", new Object[]{this, intent, fragment});
        } else {
            String action = intent.getAction();
            //通过nfc唤起
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // IsoDep.get returns null for a tag without ISO-DEP support.
                IsoDep isoDep = IsoDep.get(tag);

                try {
                    eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                    boolean is_eid_card = eidCard.isEidCard();
                    if (is_eid_card) {
                        // Built before the prompt opens, so getDialog already returns this
                        // instance while the prompt is shown.
                        dialog = new LoadingDialog(fragment.getActivity(), " 认证中...");
                        final EditText signText = new EditText(fragment.getActivity());
                        // Masks the typed characters as a password.
                        signText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // Cancel has a null listener, so it only dismisses the prompt.
                        new AlertDialog.Builder(fragment.getActivity()).setTitle("请输入eID签名密码")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(signText)
                                .setPositiveButton("确定", new PkiRealNameScanFragmentClosure(this, signText, fragment))
                                .setNegativeButton("取消", null).show();


                    } else {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), "不支持eID", Toast.LENGTH_SHORT).show();
                    }


                } catch (EidCardException e) {
                    // EidCardException must come before Exception, since Java rejects a catch
                    // clause that an earlier, broader one already covers; both show the exception
                    // message as a short toast.
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        }
    }

    /**
     * 回调方法
     *
     * @param str    方法参数
     * @param bytes  返回值
     * @param target 对象
     */
    @Override
    public void callBack(String str, byte[] bytes, Fragment target) {
        IncrementalChange localChange = $change;
        if (localChange != null) {
            localChange.access$dispatch("callBack.(Ljava/lang/String;[BLandroid/app/Fragment;)V", new Object[]{this, str, bytes, target});
        } else {
            final Fragment fragment = target;
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String response = new String(bytes);
            // Closed before parsing, so the loading dialog goes away whether the reply parses or
            // not.
            dialog.close();


            try {
                JSONObject object = new JSONObject(response);
                // getString throws JSONException when "result" is missing, and the catch turns
                // that into the same failure toast as a result other than "00".
                String s = object.getString("result");
                if ("00".equals(s)) {

                    SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);//私有数据
                    SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                    // Saved under the key "appidcode"; getString turns a nested JSON value into
                    // its text form.
                    editor.putString("appidcode", object.getString("user_info").toString());
                    // commit writes synchronously and blocks until the value is stored, unlike
                    // apply.
                    editor.commit();


                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    String message = "注册成功";
                    builder.setMessage(message);
                    builder.setTitle("恭喜您");
                    // The completion button's listener gets this fragment and the caller fragment.
                    builder.setPositiveButton("完成", new PkiRealNameScanFragmentClosure2(this, fragment));
                    builder.create().show();
                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Malformed JSON, a missing key, or any other exception gives the same message as
                // a rejected result.
                Toast.makeText(fragment.getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
