/*
 * Taps each choice on the user-type screen, one after another on the same screen, and checks the
 * next started activity. The normal button leads to Registration and the responder button to the
 * responder login.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choose user type. */
public class ChooseUserTypeActivityTest extends AppTestBase {

    @Test
    public void chooseUserType() throws Exception {
        ChooseUserTypeActivity screen = Robolectric.buildActivity(ChooseUserTypeActivity.class).setup().get();
        screen.findViewById(R.id.normal_btn).performClick();
        assertEquals(Registration.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.responder_btn).performClick();
        assertEquals(ResponderLoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
