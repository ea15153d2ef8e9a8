/*
 * Closes an Activity when a dialog button is clicked, when a dialog is cancelled, or when the
 * listener runs as a Runnable; all three routes end in run(), which calls finish() on the activity
 * given to the constructor. The constructor and each public method first read the static $change
 * field. When it holds an IncrementalChange, the call goes to access$dispatch with a signature
 * string and the local body is skipped. Construction first lets a dispatched init$args choose the
 * arguments, then runs the marker constructor, then either stores the activity or dispatches
 * init$body. access$super and the super$ helpers let dispatched code reach Object's own methods on
 * an instance.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan.decoding;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {
    /**
     * Nothing in this class assigns it. Every method reads it again on each call, so a later
     * assignment also changes how existing instances behave, and volatile makes that assignment
     * visible to other threads.
     */
    public static transient volatile com.android.tools.fd.runtime.IncrementalChange $change;
    /**
     * The activity that run() finishes. It is set once during construction, either directly, by
     * the dispatched init$body, or by one hash branch of the marker constructor.
     */
    private Activity activityToFinish;

    public FinishListener(Activity activity) {
        // Slot 0 is left empty for dispatchInitArgs, which puts the array itself there before
        // dispatching.
        this(new Object[]{null, activity});
    }

    private FinishListener(Object[] objectArr) {
        // dispatchInitArgs runs as an argument, before any superclass constructor. Without a hook
        // it returns null, so the marker constructor returns at once and only Object's constructor
        // has run.
        this(dispatchInitArgs(objectArr), null);
        // the patched init$args may have replaced the argument in place
        Activity activity = (Activity) objectArr[1];
        IncrementalChange incrementalChange = $change;
        // instanceof is false for null, so this single test is the check for whether a hook is
        // present.
        if (incrementalChange instanceof IncrementalChange) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/interfaceshow/codescan/decoding/FinishListener;Landroid/app/Activity;)V", this, activity);
        } else {
            this.activityToFinish = activity;
        }
    }

    // Lets a reloaded class choose the constructor arguments; null means the plain Object constructor.
    private static Object[] dispatchInitArgs(Object[] objectArr) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange instanceof IncrementalChange) {
            objectArr[0] = objectArr;
            // The returned array reaches the marker constructor, which expects a String signature
            // in args[0].
            return (Object[]) incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Landroid/app/Activity;)Ljava/lang/Object;", objectArr);
        }
        return null;
    }

    FinishListener(Object[] args, InstantReloadException e) {
        // Null means plain construction: no field is set here.
        if (args == null) {
            return;
        }
        try {
            String signature = (String) args[0];
            // Matches on the string's hashCode. One known value does nothing more, the other casts
            // args[1] to the activity, and any other value throws InstantReloadException naming
            // the string, its hash and this class.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1433079513:
                    this.activityToFinish = (Activity) args[1];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()),
                            "com/example/duang_duang/test/child/interfaceshow/codescan/decoding/FinishListener"));
            }
        } catch (Throwable undeclared$) {
            // Every throwable, including ClassCastException from the casts above, leaves unchanged
            // through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reading the field once into a local means the check and the call use the same value,
        // even if the field changes meanwhile.
        IncrementalChange incrementalChange = $change;
        if (incrementalChange instanceof IncrementalChange) {
            incrementalChange.access$dispatch("onCancel.(Landroid/content/DialogInterface;)V", this, dialogInterface);
        } else {
            // Cancelling the dialog finishes the activity just as a button click does.
            run();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange instanceof IncrementalChange) {
            // The int is boxed because access$dispatch takes Object arguments.
            incrementalChange.access$dispatch("onClick.(Landroid/content/DialogInterface;I)V", this, dialogInterface, new Integer(i));
        } else {
            // The button index i is ignored, so any button finishes the activity.
            run();
        }
    }

    @Override
    public void run() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange instanceof IncrementalChange) {
            incrementalChange.access$dispatch("run.()V", this);
        } else {
            this.activityToFinish.finish();
        }
    }

    // Gives reloaded code access to the Object super methods.
    public static Object access$super(FinishListener listener, String name, Object... args) {
        try {
            Object result;
            // Numeric arguments are read through Number, so any boxed numeric type works.
            // Primitive results are boxed, void methods yield null, and an unknown name throws
            // InstantReloadException.
            switch (name.hashCode()) {
                case -2128160755:
                    result = listener.super$toString();
                    break;
                case -1600833221:
                    // args[0] is the timeout in milliseconds and args[1] the extra nanoseconds.
                    listener.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    listener.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    listener.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    listener.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -712101345:
                    listener.super$notifyAll();
                    result = null;
                    break;
                case 201261558:
                    result = listener.super$getClass();
                    break;
                case 244142972:
                    listener.super$wait();
                    result = null;
                    break;
                case 1403628309: {
                    int hashCode = listener.super$hashCode();
                    result = new Integer(hashCode);
                    break;
                }
                case 1814730534: {
                    boolean equals = listener.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = listener.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            name, Integer.valueOf(name.hashCode()),
                            "com/example/duang_duang/test/child/interfaceshow/codescan/decoding/FinishListener"));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is, checked or
        // not. The RuntimeException return type lets callers write throw rethrow$(...), so the
        // compiler sees that path end.
        throw (T) thrown;
    }

    /**
     * These helpers call Object's implementation directly, so any override is skipped. They are
     * needed because the static access$super cannot use super itself.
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
