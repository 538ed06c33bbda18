/*
 * The start loop relies on each redirecting activity finishing itself after starting the next one,
 * and the first activity that stays open ends the chain. NATIVE graphics mode makes the final draw
 * produce real pixels rather than an empty bitmap.
 */
package com.zenreren.qmw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.qmw.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not a test: the app's start in its host. Launches MainActivity as the launcher does, follows
 * the activities it opens (logging in as -Dqmw.user when the login screen comes), then prints the
 * texts the screen shows and saves target/screen.png.
 * Run: mvn test -Dtest=StartApp [-Dqmw.user=zhangsan]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty qmw.user skips form filling, so the chain normally stops at the login screen.
        String user = System.getProperty("qmw.user", "");
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next activity is built from the started intent itself, so its extras reach the
            // new activity just as they would on a device.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The presence of btn_login identifies the login screen. The same value fills both the
            // user and the password fields.
            if (!user.isEmpty() && activity.findViewById(R.id.btn_login) != null) {
                ((TextView) activity.findViewById(R.id.et_user_name)).setText(user);
                ((TextView) activity.findViewById(R.id.et_password)).setText(user);
                activity.findViewById(R.id.btn_login).performClick();
            }
        }
        // Thirty rounds advance the looper clock by 100 ms each, three seconds in total. The 50 ms
        // sleeps give background threads real time to deliver their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the laid-out size of the decor view, so the capture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Walks the tree depth-first, and an invisible view cuts off its whole subtree. A TextView
     * prints its text when non-empty, otherwise its hint if it has one.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("hint: " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
