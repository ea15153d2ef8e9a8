/*
 * Places this fragment into a container through a FragmentManager transaction, pops the back
 * stack, offers back-press and new-intent hooks for subclasses to override, and builds a JSON
 * request header config. commitFragment stores the manager it receives in mManager.
 */
package com.example.duang_duang.test;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.example.duang_duang.test.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Set only by commitFragment, so it stays null until that method runs.
     */
    public FragmentManager mManager;

    public void commitFragment(FragmentManager manager, int containerID, boolean addBack) {
        this.mManager = manager;
        FragmentTransaction _transaction = manager.beginTransaction();
        // replace removes whatever fragment currently occupies containerID before adding this one.
        _transaction.replace(containerID, this);
        if (addBack) {
            _transaction.addToBackStack(null);
        }
        _transaction.commit();
    }

    public void clearBackStack(FragmentManager manager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, emptying the back stack.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void back(FragmentManager manager) {
        manager.popBackStack();
    }

    public boolean onBackPressed() {
        // Returns false by default, which tells the caller this fragment did not handle the press.
        return false;
    }

    public void onNewIntent(Intent intent, Fragment fragment) {
    }

    /**
     * Builds the request header config with fresh random encrypt and sign factors.
     **/
    public JSONObject getConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "1.0.0");
            jsonObject.put("return_url", "");
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("biz_time", Utils.getBizTime());
            // Removing the dashes leaves a 32-character hex id.
            jsonObject.put("biz_sequence_id", UUID.randomUUID().toString().replace("-", ""));
            String encryptUuid = UUID.randomUUID().toString().replace("-", "");
            // Keeps the last 16 of the 32 hex characters, so each factor is 16 characters long.
            String encrypt_factor = encryptUuid.substring(encryptUuid.length() - 16);
            String signUuid = UUID.randomUUID().toString().replace("-", "");
            String sign_factor = signUuid.substring(signUuid.length() - 16);
            Map<String, String> security_factor = new HashMap<>();
            security_factor.put("encrypt_factor", encrypt_factor);
            security_factor.put("sign_factor", sign_factor);
            jsonObject.put("security_factor", new JSONObject(security_factor));
            jsonObject.put("encrypt_type", "1");
            jsonObject.put("sign_type", "1");
            jsonObject.put("security_type", "10");
            jsonObject.put("attach", "");
            jsonObject.put("extension", new JSONObject());
        } catch (Exception e) {
        }
        // An exception from any put is caught and ignored, so the returned object may be only
        // partly filled.
        return jsonObject;
    }
}
