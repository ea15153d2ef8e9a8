/*
 * Shows the result screen after a lock or unlock action. onCreateView inflates the layout, then
 * init binds the two texts, the image and the button and fills them from the "lock_yes" argument,
 * and then initClick wires the done button. Each method first checks the static $change field.
 * When that field is set, the method forwards the call with its signature string and arguments
 * instead of running its own body.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class HomeInfoLockResultFragment extends BaseFragment {
    /**
     * IncrementalChange
     */
    public static transient volatile IncrementalChange $change = null;

    public TextView lockText;
    public TextView lockTextDown;
    public ImageView lockImg;
    public Button doneBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // IncrementalChange 实例
        IncrementalChange localIncrementalChange = $change;
        // When set, the dispatched result is returned as the view, and no local inflation or
        // binding happens.
        if (localIncrementalChange != null) {
            // 交由 IncrementalChange 处理
            return (View) localIncrementalChange
                    .access$dispatch(
                            "onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                            new Object[] {this, inflater, container, savedInstanceState}
                    );
        }

        // 加载布局
        View view = inflater.inflate(R.layout.activity_info_lock_result, container, false);

        // 初始化
        init(view);
        // Must run after init, because initClick reads doneBtn, which only init assigns.
        initClick();

        return view;
    }

    /**
     * 初始化
     */
    public void init(View view) {
        // IncrementalChange 实例
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            // 交由 IncrementalChange 处理
            localIncrementalChange
                    .access$dispatch(
                            "init.(Landroid/view/View;)V",
                            new Object[]{this, view}
                    );
            return;
        }

        lockText = (TextView) view.findViewById(R.id.lock_text);
        lockTextDown = (TextView) view.findViewById(R.id.lock_text_down);
        lockImg = (ImageView) view.findViewById(R.id.lock_img);
        doneBtn = (Button) view.findViewById(R.id.lock_done);

        // Arguments must be set before the view is created, since getArguments() is dereferenced
        // directly; a missing key yields "".
        String isLock = getArguments().getString("lock_yes", "");
        // 已上锁
        if ("1".equals(isLock)) {
            lockText.setText("恭喜您上锁成功");
            lockTextDown.setText("只有解锁后才能继续使用");
            lockImg.setImageResource(R.mipmap.lock_yes);
        } else {
            lockText.setText("恭喜您解锁成功");
            lockTextDown.setText("文件可以上锁");
            lockImg.setImageResource(R.mipmap.lock_no);
        }
    }

    public void initClick() {
        // IncrementalChange 实例
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            // 交由 IncrementalChange 处理
            localIncrementalChange
                    .access$dispatch(
                            "initClick.()V",
                            new Object[]{this}
                    );
            return;
        }

        // The listener is constructed with this fragment as its argument.
        doneBtn.setOnClickListener(new HomeInfoLockResultFragmentClosure(this));
    }


    public HomeInfoLockResultFragment() {
        // IncrementalChange 实例
        IncrementalChange localIncrementalChange = $change;
        // Unlike the other methods, there is no return after dispatch, and the body has nothing
        // more to run.
        if (localIncrementalChange != null) {
            // 交由 IncrementalChange 处理
            localIncrementalChange
                    .access$dispatch(
                            "init$body.(Lcom/example/duang_duang/test/child/HomeInfoLockResultFragment;)V",
                            new Object[]{this}
                    );
        }
    }

}
