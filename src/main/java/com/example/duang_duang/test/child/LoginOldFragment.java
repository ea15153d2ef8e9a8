/*
 * Inflates a login form with a name field, a password field and a button, then handles the
 * button's clicks by checking the two fields in order. It shows a toast for the first empty field,
 * or a success toast when both hold text.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class LoginOldFragment extends BaseFragment implements View.OnClickListener {
    public EditText name ,pwd;
    public Button loginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the container unchanged, because the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(R.layout.activity_old,container,false);
        initView(view);
        return view;
    }

    /**
     * The fields stay null until this runs, so onClick depends on onCreateView having called it
     * first.
     */
    public void initView(View view){
        loginBtn=(Button)view.findViewById(R.id.code_scan_btn);
        name=(EditText)view.findViewById(R.id.code_scan_name);
        pwd=(EditText)view.findViewById(R.id.code_scan_idnum);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.code_scan_btn:
                // Trimming makes input that is only spaces count as empty. The name is checked
                // before the password, so a click shows one toast at most.
                if("".equals(name.getText().toString().trim())){
                    Toast.makeText(getActivity().getApplicationContext(),"请输入用户名",Toast.LENGTH_SHORT).show();
                }else if("".equals(pwd.getText().toString().trim())){
                    Toast.makeText(getActivity().getApplicationContext(),"请输入eID密码",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
