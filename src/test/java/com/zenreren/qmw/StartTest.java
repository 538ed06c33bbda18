/*
 * Checks the start route. With no stored user, MainActivity starts LoginActivity and finishes
 * itself. After login, a new MainActivity stays open with the zq tab selected and its ZQFragment
 * visible.
 */
package com.zenreren.qmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenreren.qmw.activity.fragment.ZQFragment;
import com.zenreren.qmw.activity.login.LoginActivity;
import com.zenreren.qmw.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void startOpensLoginWithoutUserAndTheZqTabWithOne() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The second launch needs a logged-in user, or it would redirect again.
        login("zhangsan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tv_tab_zq).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zq") instanceof ZQFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zq").isVisible());
    }
}
