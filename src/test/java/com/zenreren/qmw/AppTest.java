package com.zenreren.qmw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.util.PrefUtil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the server stand-in (see TestApp).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper until done holds: the app's network answers arrive there. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        boolean isDone = false;
        for (int i = 0; i < 500 && !(isDone = done.call()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", isDone);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void login(String user) {
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "username", user);
    }

    /** The device knows the app packageName (WeChat com.tencent.mm, QQ com.tencent.mobileqq, ...). */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Replaces, after the server's CONFIG answer, MyApplication's "config" or "shareConfig" with json. */
    protected static void config(String field, String json) throws Exception {
        final MyApplication app = MyApplication.getSingleton();
        waitFor(() -> !app.getConfig().getShareCode().isEmpty());
        Field target = MyApplication.class.getDeclaredField(field);
        target.setAccessible(true);
        target.set(app, new Gson().fromJson(json, target.getType()));
    }

    /** Calls the JS bridge as a page does, then runs the main looper. */
    protected static void call(Object bridge, String name, String... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, (Object[]) args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
