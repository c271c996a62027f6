/*
 * Opens the shop screen and checks that its web view has JavaScript enabled and that the last URL
 * loaded is the shop address followed by a query string.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shop. */
public class BuyActivityTest extends AppTestBase {

    @Test
    public void shop() {
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.shop.example/?"));
    }
}
