/*
 * Drives the login screen under Robolectric and checks its two outcomes. A filled form stores both
 * credentials in preferences, starts MainActivity and finishes the login screen. A blank field
 * only raises a toast and leaves preferences and the started-activity queue untouched.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenreren.qmw.activity.login.LoginActivity;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    /**
     * Builds a fresh LoginActivity through its full lifecycle, fills both fields and clicks the
     * button. Each test therefore sees the effects of exactly one submission.
     */
    private LoginActivity loginAs(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        LoginActivity login = loginAs("zhangsan", "secret");
        assertEquals("zhangsan", PrefUtil.getString(RuntimeEnvironment.getApplication(), "username", ""));
        assertEquals("secret", PrefUtil.getString(RuntimeEnvironment.getApplication(), "password", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldGetsAToastAndStoresNothing() throws Exception {
        // A non-empty user with an empty password is enough to take the rejecting branch. The
        // username still reading back as the default shows that nothing was written.
        LoginActivity login = loginAs("zhangsan", "");
        waitForToast("请输入用户名和密码");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PrefUtil.getString(RuntimeEnvironment.getApplication(), "username", ""));
    }
}
