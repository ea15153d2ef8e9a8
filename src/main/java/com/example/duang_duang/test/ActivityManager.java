/*
 * Keeps one process-wide stack of BaseActivity instances so screens can be looked up or closed
 * from anywhere. A single lazily created instance exposes the operations. The stack itself is a
 * static field that addActivity creates on first use, and every lookup and finish method works on
 * that same stack. The most recently added activity sits on top, and currentActivity and the
 * no-argument finishActivity use it. Each method first checks $change and, when it is set,
 * forwards the call with its signature string and arguments instead of running the local body.
 */
package com.example.duang_duang.test;

import android.app.Activity;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class ActivityManager {
    /**
     * When non-null, every method here hands its call to this object through access$dispatch and
     * skips the body below.
     */
    public static transient volatile IncrementalChange $change;
    /**
     * 单例
     */
    private static ActivityManager instance;
    /**
     * 管理容器
     */
    private static Stack<BaseActivity> activityStack;

    /**
     * Private, so getInstance is the only way to obtain the shared instance; init$0 does nothing
     * unless $change is set.
     */
    private ActivityManager() {
        init$0();
    }

    /**
     * 单例对象
     */
    public static ActivityManager getInstance() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
            return (ActivityManager) localIncrementalChange.access$dispatch("getInstance.()Lcom/example/duang_duang/test/ActivityManager;", new Object[0]);
        // Created on the first call; later calls return the same object.
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    /**
     * 添加 activity 引用
     */
    public void addActivity(BaseActivity activity) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("addActivity.(Lcom/example/duang_duang/test/BaseActivity;)V", new Object[]{this, activity});
            return;
        }
        // The stack is created lazily here, and the lookup and finish methods use it without a
        // null check, so at least one addActivity call must come first. There is no duplicate
        // check: adding the same activity twice leaves two entries.
        if (activityStack == null)
            activityStack = new Stack<>();
        activityStack.add(activity);
    }

    /**
     * 获取当前 activity
     */
    public BaseActivity currentActivity() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
            return (BaseActivity) localIncrementalChange.access$dispatch("currentActivity.()Lcom/example/duang_duang/test/BaseActivity;", new Object[]{this});
        // Covers both a stack that was never created and an empty one, returning null in either
        // case.
        if ((activityStack == null) || (activityStack.isEmpty()))
            return null;
        return activityStack.lastElement();
    }

    /**
     * 查找指定 activity 的引用
     */
    public BaseActivity findActivity(Class<?> cls) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
            return (BaseActivity) localIncrementalChange.access$dispatch("findActivity.(Ljava/lang/Class;)Lcom/example/duang_duang/test/BaseActivity;", new Object[]{this, cls});
        BaseActivity localActivity = null;
        // Stack iterates from the bottom, so with entries [A1, B, A2] a search for A's class
        // returns A1, the earliest added. Matching is exact class equality, so a subclass of cls
        // is not found, and the result is null when nothing matches.
        Iterator<BaseActivity> localIterator = activityStack.iterator();
        while (localIterator.hasNext()) {
            BaseActivity next = localIterator.next();
            if (next.getClass().equals(cls)) {
                localActivity = next;
                break;
            }
        }
        return localActivity;
    }

    /**
     * 结束堆栈中最后的 activity
     */
    public void finishActivity() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("finishActivity.()V", new Object[]{this});
            return;
        }
        // Takes the top, last-added entry; on an empty stack lastElement throws
        // NoSuchElementException.
        finishActivity(activityStack.lastElement());
    }

    /**
     * 结束指定的 activity
     */
    public void finishActivity(Activity activity) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("finishActivity.(Landroid/app/Activity;)V", new Object[]{this, activity});
            return;
        }
        if (activity != null) {
            // remove drops only the first matching entry, so a duplicate stays behind. The
            // activity is finished even if it was not in the stack, and a null argument is ignored
            // entirely.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类型的 activity
     */
    public void finishActivity(Class<?> cls) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("finishActivity.(Ljava/lang/Class;)V", new Object[]{this, cls});
            return;
        }
        // Iterates over a copy because finishActivity(Activity) removes from activityStack while
        // the loop runs. Every entry whose class equals cls is finished, not only the first.
        Iterator<BaseActivity> localIterator = new ArrayList<>(activityStack).iterator();
        while (localIterator.hasNext()) {
            BaseActivity localActivity = localIterator.next();
            if (localActivity.getClass().equals(cls))
                finishActivity(localActivity);
        }
    }

    /**
     * 结束除指定 activity 以外的其他 activity
     */
    public void finishOthersActivity(Class<?> cls) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("finishOthersActivity.(Ljava/lang/Class;)V", new Object[]{this, cls});
            return;
        }
        // The same copy is used for the same reason. With [A, B, C] and cls A, only B and C are
        // finished and removed.
        Iterator<BaseActivity> localIterator = new ArrayList<>(activityStack).iterator();
        while (localIterator.hasNext()) {
            BaseActivity localActivity = localIterator.next();
            if (!localActivity.getClass().equals(cls))
                finishActivity(localActivity);
        }
    }

    /**
     * 结束所有 activity
     */
    public void finishAllActivity() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            localIncrementalChange.access$dispatch("finishAllActivity.()V", new Object[]{this});
            return;
        }
        // Finishes by index without removing inside the loop, so size and indexes stay valid; the
        // single clear afterwards empties the stack.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i))
                activityStack.get(i).finish();
        }
        activityStack.clear();
    }

    ActivityManager(Object[] args, InstantReloadException e) {
        init$1(args, e);
    }

    /**
     * Instant Run 热替换时按方法名哈希转发父类方法调用
     */
    public static Object access$super(ActivityManager manager, String methodName, Object... args) {
        try {
            Object result;
            // Picks the Object method by the hash of methodName and calls the matching super$
            // helper. Void methods yield null, and hashCode and equals results are boxed. An
            // unknown hash throws InstantReloadException naming the method, its hash and the
            // class.
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = manager.super$toString();
                    break;
                case -1600833221:
                    manager.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    manager.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    manager.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    manager.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -712101345:
                    manager.super$notifyAll();
                    result = null;
                    break;
                case 201261558:
                    result = manager.super$getClass();
                    break;
                case 244142972:
                    manager.super$wait();
                    result = null;
                    break;
                case 1403628309:
                    {
                        int hashCode = manager.super$hashCode();
                        result = new Integer(hashCode);
                        break;
                    }
                case 1814730534:
                    {
                        boolean equals = manager.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = manager.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "com/example/duang_duang/test/ActivityManager"));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * 构造过程，热替换时交给替换后的实现
     */
    private void init$0() {
        // With $change unset, construction does nothing more. Otherwise a one-slot array whose
        // slot refers to the array itself goes to init$args, the returned array goes to init$1,
        // and init$body then runs with this.
        IncrementalChange change = $change;
        if (change != null) {
            Object[] args = new Object[1];
            args[0] = args;
            init$1((Object[]) change.access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), null);
        }
        if (change != null) {
            change.access$dispatch("init$body.(Lcom/example/duang_duang/test/ActivityManager;)V", this);
        }
    }

    /**
     * 按构造签名哈希选择要执行的构造过程
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            // The first slot of args holds a signature string. One known hash needs no work, the
            // other runs init$0 again, and any other hash throws.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1890853975:
                    init$0();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/example/duang_duang/test/ActivityManager"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * 不声明受检异常地重新抛出
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    /**
     * These super$ helpers give the static access$super a way to reach Object's own
     * implementations on a given instance.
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
     * ActivityManager does not implement Cloneable, so Object.clone throws
     * CloneNotSupportedException here.
     */
    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
