/*
 * Builds the password-reset screen from the code-scan layout, binding the name and ID-number
 * fields and the button, retitling a label, then giving the button a click handler that holds this
 * fragment.
 */
package com.example.duang_duang.test.child.interfaceshow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

//密码重置
public class HomePwdResetFragment extends BaseFragment {

    /**
     * Assigned in initView, so they stay null until onCreateView has run.
     */
    public EditText codeName,codeIdnum;
    public Button codeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_code_scan,container,false);
        initView(view);
        // Must follow initView, since the listener is set on codeBtn, which initView assigns.
        initClick();
        return view;
    }

    public void initView(View v) {
        codeName = (EditText) v.findViewById(R.id.code_scan_name);
        codeIdnum = (EditText) v.findViewById(R.id.code_scan_idnum);
        codeBtn = (Button) v.findViewById(R.id.code_scan_btn);
        TextView text = (TextView) v.findViewById(R.id.reset_pwd);
        // The label's text is overwritten in code rather than taken from the layout.
        text.setText("密码重置");
    }

    public void initClick() {
        codeBtn.setOnClickListener(new HomePwdResetFragmentClosure(this));
    }

}
