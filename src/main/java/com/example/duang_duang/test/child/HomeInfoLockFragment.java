/*
 * Builds a lock-status screen: onCreateView inflates the layout, init finds the two buttons and
 * the image, initClick attaches listeners, and loadLockState picks the image from a stored flag.
 * The order matters because initClick and loadLockState use the fields that init fills in. Each
 * method first checks the static $change hook and, if it is set, passes its signature and
 * arguments to it instead of running its own body.
 */
package com.example.duang_duang.test.child;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class HomeInfoLockFragment extends BaseFragment {
    /**
     * Static hook shared by all instances; while it is null, every method runs its own code.
     */
    public static transient volatile IncrementalChange $change;

    public Button lockYesBtn, lockNoBtn;
    public ImageView lockImg;

    public SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IncrementalChange change = $change;
        if (change != null) {
            return (View)change.access$dispatch("onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", new Object[]{this, inflater, container, savedInstanceState});
        } else {
            View view = inflater.inflate(R.layout.activity_info_lock, container, false);
            this.init(view);
            this.initClick();
            this.loadLockState(view);
            return view;
        }
    }

    public void loadLockState(View view) {
        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("loadLockState.(Landroid/view/View;)V", new Object[]{this, view});
        } else {
            // The private preferences are kept in a field, so they stay reachable after this call.
            this.sharedPreferences = this.getActivity().getSharedPreferences("ljq", Context.MODE_PRIVATE);
            //首先从本地SharedPreferences获取锁的状态，如果未加锁，将image置换为 未加锁状态，如果已加锁，直接将image状态设为 加锁
            String lockYes = this.sharedPreferences.getString("lock_yes", "");
            // Only the exact string "1" shows the locked image; a missing key gives the empty
            // default, and it and any other value show the unlocked image.
            if ("1".equals(lockYes)) {
                this.lockImg.setImageResource(R.mipmap.lock_yes);
            } else {
                this.lockImg.setImageResource(R.mipmap.lock_no);
            }
        }
    }

    public void init(View view) {
        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("init.(Landroid/view/View;)V", new Object[]{this, view});
        } else {
            this.lockYesBtn = (Button)view.findViewById(R.id.lock_yes_btn);
            this.lockNoBtn = (Button)view.findViewById(R.id.lock_no_btn);
            this.lockImg = (ImageView)view.findViewById(R.id.lock_img);
        }
    }

    public void initClick() {
        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("initClick.()V", new Object[]{this});
        } else {
            // Each listener receives this fragment; both buttons must already be set by init, or
            // these calls throw NullPointerException.
            this.lockYesBtn.setOnClickListener(new HomeInfoLockFragmentClosure(this));
            this.lockNoBtn.setOnClickListener(new HomeInfoLockFragmentClosure2(this));
        }
    }
}
