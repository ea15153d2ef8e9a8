/*
 * Starts the code-scanning activity for a result and shows the text it returns. The request code
 * ties the returned result to this fragment's request, and only an OK result with that code
 * updates the text view.
 */
package com.example.duang_duang.test.child.interfaceshow.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.interfaceshow.codescan.MipcaActivityCapture;

/**
 * 二维码扫描
 */
public class PkiCodeScanFragment extends BaseFragment implements View.OnClickListener {
    private static final int SCAN_REQUEST_CODE = 1;
    public Button scanBtn;
    public TextView resultText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pki_code_scan, container, false);
        scanBtn = (Button) view.findViewById(R.id.code_scan_start);
        resultText = (TextView) view.findViewById(R.id.code_scan_result);
        scanBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The scanner is started through the fragment rather than the activity, so its result is
        // delivered to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a result for another request code, leaves the text unchanged.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The scanner is expected to put its decoded text under the "result" extra.
            resultText.setText(data.getStringExtra("result"));
        }
    }
}
