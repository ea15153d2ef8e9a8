/*
 * Builds an input dialog on a fragment's activity and returns the text of its EditText. Both show
 * and construction can be redirected through Instant Run. Each first reads the shared static
 * $change; when it is set, the call goes to its access$dispatch with a method-signature string,
 * and otherwise the local body runs. access$super lets a replacement reach the Object methods of
 * an instance through the private super$ bridges.
 */
package com.example.duang_duang.test.utils;

import android.app.AlertDialog;
import android.app.Fragment;
import android.widget.EditText;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class AlertView {
    /**
     * Holds the swapped-in code, and null means the code as written runs. Because it is volatile,
     * a new value is visible to the next read on any thread.
     */
    public static transient volatile IncrementalChange $change;

    public AlertView() {
        dispatchInit();
    }

    /**
     * Needs a fragment attached to an activity, because both the EditText and the dialog builder
     * use fragment.getActivity() as their context. The dialog gets the given title, the info icon
     * and the EditText as its whole content. The confirm button gets a new AlertViewClosure, and
     * the cancel button gets a null listener, so clicking it only dismisses the dialog.
     */
    public static String show(final Fragment fragment, String title) {

        // The volatile field is read once so that the null test and the dispatch see the same
        // object.
        com.android.tools.fd.runtime.IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            // The method is named by its name plus its JVM descriptor, and the replacement's
            // Object result is cast back to String.
            return (String) localIncrementalChange.access$dispatch("show.(Landroid/app/Fragment;Ljava/lang/String;)Ljava/lang/String;", fragment, title);
        } else {
            final EditText editText = new EditText(fragment.getActivity());//final 声明
            AlertDialog.Builder inputDialog = new AlertDialog.Builder(fragment.getActivity());
            inputDialog.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(editText).
                    setPositiveButton("确定", new AlertViewClosure()).setNegativeButton("取消", null).show();
            String inputStr = editText.getText().toString();
            return inputStr;
        }
    }

    AlertView(Object[] args, InstantReloadException reloadException) {
        initFromArgs(args, reloadException);
    }

    // Instant Run hook: calls the superclass method whose signature hash matches.
    public static Object access$super(AlertView instance, String signature, Object... args) {
        try {
            Object result;
            // Dispatches on the hash of the signature string. An unmatched hash reaches default,
            // which throws InstantReloadException carrying the signature, its hash and the class
            // path.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = instance.super$toString();
                    break;
                case -1600833221:
                    instance.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    instance.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    instance.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    instance.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -712101345:
                    instance.super$notifyAll();
                    result = null;
                    break;
                case 201261558:
                    result = instance.super$getClass();
                    break;
                case 244142972:
                    instance.super$wait();
                    result = null;
                    break;
                case 1403628309:
                    {
                        int hashCode = instance.super$hashCode();
                        result = new Integer(hashCode);
                        break;
                    }
                case 1814730534:
                    {
                        boolean equals = instance.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/example/duang_duang/test/utils/AlertView"));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * With no replacement both tests fail and construction adds nothing. Otherwise init$args is
     * dispatched with a one-element array whose only element is the array itself, and the array it
     * returns goes to initFromArgs. After that, init$body runs on this instance.
     */
    private void dispatchInit() {
        com.android.tools.fd.runtime.IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            Object[] args = new Object[1];
            args[0] = args;
            initFromArgs((Object[]) localIncrementalChange.access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), null);
        }
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/AlertView;)V", this);
        }
    }

    private void initFromArgs(Object[] args, InstantReloadException reloadException) {
        try {
            String signature = (String) args[0];
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case -339127684:
                    dispatchInit();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/example/duang_duang/test/utils/AlertView"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Generic erasure makes the cast to T unchecked, so any throwable, checked or not, leaves
     * without a throws clause. The RuntimeException return type is never produced; it only lets
     * callers write throw rethrow$(...) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The super$ bridges exist because access$super is static and Java allows super calls only on
     * this. Wrapping them in instance methods lets it reach Object's versions for a given
     * instance.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$wait(long timeout, int nanos) throws InterruptedException {
        super.wait(timeout, nanos);
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$notify() {
        super.notify();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$notifyAll() {
        super.notifyAll();
    }

    private Class super$getClass() {
        return super.getClass();
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
