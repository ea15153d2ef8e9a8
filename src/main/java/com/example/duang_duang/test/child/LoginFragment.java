/*
 * Shows a login choice screen. onCreateView inflates the layout, and initView makes this fragment
 * the click listener of its two buttons, so onClick only fires once initView has run. Each button
 * puts a new login fragment into the fl_content container through the inherited commitFragment.
 * onClickLogin separately attaches a handler that writes a status text into this fragment's view.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private Button oldLogin;
    private Button eIDLogin;
    private Button loginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_login, container, false);

        initView(view);

        return view;
    }

    public void initView(View view) {
        oldLogin = (Button) view.findViewById(R.id.oldLogin);
        eIDLogin = (Button) view.findViewById(R.id.eIDLogin);

        oldLogin.setOnClickListener(this);
        eIDLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Any id other than the two login buttons reaches
        // default and does nothing.
        switch (v.getId()){
            case R.id.oldLogin:
                LoginOldFragment loginOldFragment = new LoginOldFragment();
                // A new fragment instance is created on every click and handed this fragment's own
                // manager, so repeated taps commit repeatedly.
                loginOldFragment.commitFragment(this.getFragmentManager(),R.id.fl_content,true);

                break;
            case R.id.eIDLogin:
                LoginEidFrament loginEidFrament = new LoginEidFrament();
                loginEidFrament.commitFragment(this.getFragmentManager(),R.id.fl_content,true);

                break;
            default:
                break;
        }
    }


    public void onClickLogin() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text view is looked up at click time through getView(), not cached, so it
                // resolves against whatever view the fragment currently holds.
                TextView textView = (TextView)getView().findViewById(R.id.textView);
                textView.setText("Success");
            }
        });
       }

}
