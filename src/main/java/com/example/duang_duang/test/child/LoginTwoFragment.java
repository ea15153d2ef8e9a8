/*
 * Builds a login screen fragment from a layout, wires its back button, and turns NFC tag intents
 * into eID card objects. onCreateView inflates the layout, then calls initView to find the back
 * button, then initClick to attach its listener. That order matters because initClick uses the
 * button that initView stores. Separately, the host passes NFC intents to onNewIntent, which wraps
 * the tag as IsoDep, asks the card SDK factory for a card instance, and keeps it in eidCard.
 */
package com.example.duang_duang.test.child;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.EidCardFactory;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class LoginTwoFragment extends BaseFragment {

    // Instant Run hook; when set, method calls are redirected to the patched code
    public static transient volatile IncrementalChange $change;

    private ImageView loginBackBtn;

    private static PendingIntent mPendingIntent;
    private static IntentFilter[] mFilters;
    private static String[][] mTechLists;
    public static NfcAdapter mAdapter;

    /**
     * Holds the card from the latest successful tag read; it stays null until one succeeds.
     */
    private EidCard eidCard;
    public long ret = -1;
    public String TAG = this.getClass().getSimpleName();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ($change != null) {
            return (View) $change.access$dispatch("onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", this, inflater, container, savedInstanceState);
        } else {
            // Passing false for attachToRoot leaves attaching to the fragment framework, which
            // adds the returned view to the container itself.
            View view = inflater.inflate(R.layout.activity_login_two, container, false);
            view.setTag("123");
            // initView must run before initClick, since loginBackBtn is null until findViewById
            // assigns it there.
            initView(view);

            initClick();
            return view;
        }
    }

    public void initView(View view) {
        if ($change != null) {
            $change.access$dispatch("initView.(Landroid/view/View;)V", this, view);
        } else {
            loginBackBtn = (ImageView) view.findViewById(R.id.login_back);
        }
    }

    public void initClick() {
        if ($change != null) {
            $change.access$dispatch("initClick.()V", this);
        } else {
            //登陆返回
            loginBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity();
                }
            });
        }
    }


    public void onNewIntent(Intent intentNfc, Fragment fragment) {
        if ($change != null) {
            $change.access$dispatch("onNewIntent.(Landroid/content/Intent;Landroid/app/Fragment;)V", this, intentNfc, fragment);
        } else {
            // Only ACTION_TECH_DISCOVERED intents are handled; any other action leaves eidCard
            // unchanged.
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intentNfc.getAction())) {
                Tag tag = intentNfc.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // IsoDep.get returns null when the tag has no ISO-DEP support, and that value goes
                // to the factory as it is.
                IsoDep isoDep = IsoDep.get(tag);

                try {
                    eidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                } catch (EidCardException e) {
                    // On an SDK error, eidCard keeps its previous value and the error message is
                    // shown briefly.
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
}
