/*
 * Handles a click for a HomeInfoLockFragment by reading that fragment's stored "lock_yes" value.
 * Unless the value is "1", it opens a HomeInfoLockTwoFragment into the fl_content container, with
 * "lock_yes" set to "1" in that fragment's arguments. If the value already is "1", it shows a long
 * toast asking the user to unlock first. The listener keeps the fragment it was built with and
 * reads its preferences and fragment manager at click time. When $change is set, onClick and
 * construction are forwarded to it.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.example.duang_duang.test.R;

public class HomeInfoLockFragmentClosure implements View.OnClickListener {
    public HomeInfoLockFragmentClosure(HomeInfoLockFragment fragment) {
        // Set before init$0, so the field holds the fragment even when $change is null and init$0
        // does nothing.
        lockFragment = fragment;
        init$0(fragment);
    }

    /**
     * Entry point for the dispatch path; init$1 picks the constructor body from the signature in
     * args.
     */
    HomeInfoLockFragmentClosure(Object[] args, InstantReloadException e) {
        init$1(args, e);
    }
    
    /**
     * Static and shared by all instances; when non-null, onClick and construction forward to it.
     */
    public static transient volatile IncrementalChange $change;
    /**
     * The owning fragment, read on every click, so it must be non-null and attached when onClick
     * runs.
     */
    public HomeInfoLockFragment lockFragment;
    
    
    @Override
    public void onClick(View v) {
        IncrementalChange change = $change;
        if(change!= null) {
            // The dispatched call replaces the whole local body, so neither branch below runs.
            change.access$dispatch("onClick.(Landroid/view/View;)V", this, v);
        }else {
            // Preferences are read on each click, so a value written elsewhere takes effect at
            // once. Example: with "1" stored the toast shows; with the key absent the default is
            // returned, which is not "1", so the next fragment opens.
            String lock_yes = lockFragment.sharedPreferences.getString("lock_yes", "");
            if (!"1".equals(lock_yes)) {
                HomeInfoLockTwoFragment fragment = new HomeInfoLockTwoFragment();
                Bundle bundle = new Bundle();
                // The new fragment receives "1" as its own lock_yes argument, the same value this
                // listener tests for.
                bundle.putString("lock_yes", "1");
                fragment.setArguments(bundle);
                // Passes the owning fragment's manager and the fl_content container id;
                // commitFragment decides what the final true means.
                fragment.commitFragment(lockFragment.getFragmentManager(), R.id.fl_content, true);
            } else {
                // The toast uses the application context of the fragment's activity, so
                // getActivity must return an activity at click time.
                Toast.makeText(lockFragment.getActivity().getApplicationContext(),
                        "请先解锁", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 构造过程，热替换时交给替换后的实现
     */
    private void init$0(HomeInfoLockFragment fragment) {
        IncrementalChange change = $change;
        HomeInfoLockFragment fragment1;
        if (change != null) {
            // The first slot refers to the array itself and the second carries the fragment. After
            // dispatch the fragment is read back from slot 1, so a value placed there by the
            // dispatched code replaces the caller's.
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = fragment;
            Object[] ret = (Object[]) change.access$dispatch("init$args.([Ljava/lang/Object;Lcom/example/duang_duang/test/child/HomeInfoLockFragment;)Ljava/lang/Object;", args);
            fragment1 = (HomeInfoLockFragment) args[1];
            init$1(ret, null);
        } else {
            fragment1 = fragment;
        }
        if (change != null) {
            // init$body receives this and the fragment as read back above.
            change.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/HomeInfoLockFragment$1;Lcom/example/duang_duang/test/child/HomeInfoLockFragment;)V", this, fragment1);
        }
    }

    /**
     * 按构造签名哈希选择要执行的构造过程
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            // One hash leaves the instance untouched. The other stores args[1] as lockFragment and
            // reruns init$0 with it. Any other hash throws, naming the signature, its hash and the
            // class path.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1059875035:
                    lockFragment = (HomeInfoLockFragment) args[1];
                    init$0(lockFragment);
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()),
                            "com/example/duang_duang/test/child/HomeInfoLockFragment$1"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Instant Run 热替换时按方法名哈希转发父类方法调用
     */
    public static Object access$super(HomeInfoLockFragmentClosure listener, String methodName, Object... args) {
        try {
            Object result;
            // Maps the hash of methodName to a super$ helper; void helpers give null, and hashCode
            // and equals results are boxed.
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = listener.super$toString();
                    break;
                case -1600833221:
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
                case 1403628309:
                    {
                        int hashCode = listener.super$hashCode();
                        result = new Integer(hashCode);
                        break;
                    }
                case 1814730534:
                    {
                        boolean equals = listener.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = listener.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()),
                            "com/example/duang_duang/test/child/HomeInfoLockFragment$1"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // Checked exceptions from wait, finalize or clone leave through rethrow$ unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * 不声明受检异常地重新抛出
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Casting to the type parameter skips the throws clause; the return type only serves throw
        // rethrow$(...) call sites.
        throw (T) thrown;
    }

    /**
     * The super$ helpers let the static access$super reach Object's implementations on a given
     * listener.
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

    /**
     * This class implements only View.OnClickListener, not Cloneable, so Object.clone throws
     * CloneNotSupportedException.
     */
    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
