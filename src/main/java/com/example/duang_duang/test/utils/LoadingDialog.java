/*
 * Builds a modal dialog that shows a message beside an LVCircularRing animation, using the
 * loading_dialog_view layout. The constructor inflates and wires everything. show() displays the
 * dialog and starts the ring. close() stops the ring, dismisses the dialog and drops the dialog
 * reference. show() needs mLoadingDialog to be set, so it belongs before close(), and showing
 * again needs a new instance.
 */
package com.example.duang_duang.test.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.R;

/**
 * 通用等待框
 */
public class LoadingDialog {

    /**
     * Public, and set to null by close(); close() checks it to tell whether it has already run.
     */
    public Dialog mLoadingDialog;
    public LVCircularRing mLoadingView;
    // Set by the Instant Run runtime to redirect calls to reloaded code
    public static transient volatile IncrementalChange $change;

    public LoadingDialog(Context cx, String strMessage) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] args = new Object[3];
            args[0] = args;
            args[1] = cx;
            args[2] = strMessage;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Landroid/content/Context;Ljava/lang/String;)Ljava/lang/Object;", args);
            cx = (Context) args[1];
            strMessage = (String) args[2];
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/LoadingDialog;Landroid/content/Context;Ljava/lang/String;)V", new Object[]{this, cx, strMessage});
            return;
        }
        // Inflated with no parent, so the layout params come from setContentView below rather than
        // from a root view.
        View mLoadingDialogView = LayoutInflater.from(cx).inflate(R.layout.loading_dialog_view, null);
        LinearLayout mLinearLayout = (LinearLayout) mLoadingDialogView.findViewById(R.id.dialog_view);
        mLoadingView = (LVCircularRing) mLoadingDialogView.findViewById(R.id.lv_circularring);
        ((TextView) mLoadingDialogView.findViewById(R.id.loading_text)).setText(strMessage);
        mLoadingDialog = new Dialog(cx, R.style.loading_dialog);
        // Back presses cannot dismiss the dialog, so callers must end it with close().
        mLoadingDialog.setCancelable(false);
        // The dialog_view container becomes the content, filling the dialog at MATCH_PARENT in
        // both directions; the loading_dialog style set above governs the window itself.
        mLoadingDialog.setContentView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("show.()V", new Object[]{this});
            return;
        }
        mLoadingDialog.show();
        mLoadingView.startAnim();
    }

    public void close() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("close.()V", new Object[]{this});
        } else if (mLoadingDialog != null) {
            // Stops the animation that show() started before the dialog goes away.
            mLoadingView.stopAnim();
            mLoadingDialog.dismiss();
            // Clearing the field makes any later close() call do nothing.
            mLoadingDialog = null;
        }
    }
}
