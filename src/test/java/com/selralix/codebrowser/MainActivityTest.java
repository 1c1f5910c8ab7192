/*
 * Robolectric tests that drive MainActivity through its widgets: the address field et, the web
 * view wv, the source view cv and the button fab. Each test gets a freshly set-up activity and a
 * shadow of its web view. Tests feed in key events or calls to the page's JavaScript prompt, then
 * idle the main looper so posted work finishes before the assertions. Markup sent by a prompt
 * named HTMLOUT lands in html_code, and the button then shows it in cv.
 */
package com.selralix.codebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowWebView web = shadowOf(activity.wv);
    /**
     * Shared prompt result with a no-op callback; capturesTheMarkup reads it afterwards to check
     * that the activity confirmed the prompt.
     */
    private final JsPromptResult result = new JsPromptResult(r -> { });

    /**
     * Sends the key straight to the address field, then idles so any load it triggers is recorded
     * before the test checks the shadow.
     */
    private void press(int action, int key) {
        activity.et.dispatchKeyEvent(new KeyEvent(action, key));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private boolean prompt(String message, String value) {
        // Calls the installed chrome client directly, as the page would, and returns whether the
        // activity claimed the prompt.
        boolean handled = web.getWebChromeClient().onJsPrompt(activity.wv, "http://a.b", message, value, result);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return handled;
    }

    @Test
    public void startsWithPageAndHiddenCode() {
        assertEquals(View.VISIBLE, activity.wv.getVisibility());
        assertEquals(View.GONE, activity.cv.getVisibility());
        assertTrue(activity.fab.getVisibility() != View.VISIBLE);
        assertEquals("Code Browser", activity.getTitle().toString());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void enterLoadsTheAddress() {
        // Markup is captured first so the test can show that loading a new address clears
        // html_code and hides the button.
        prompt("HTMLOUT", "<html>old</html>");
        activity.et.setText("Example.COM/Page");
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals("http://Example.COM/Page", web.getLastLoadedUrl());
        assertEquals("", activity.html_code);
        assertTrue(activity.fab.getVisibility() != View.VISIBLE);
    }

    @Test
    public void capturesTheMarkup() {
        activity.wv.loadUrl("http://a.b");
        web.getWebViewClient().onPageFinished(activity.wv, "http://a.b");
        // Finishing a page injects a javascript: URL that calls prompt with HTMLOUT; the next line
        // stands in for that call.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:prompt('HTMLOUT',"));
        assertTrue(prompt("HTMLOUT", "<html>x</html>"));
        assertTrue(result.getResult());
        assertEquals("<html>x</html>", activity.html_code);
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
    }

    @Test
    public void buttonTogglesTheSource() {
        prompt("HTMLOUT", "<html>x</html>");
        activity.fab.performClick();
        assertEquals("<html>x</html>", activity.cv.getText().toString());
        assertEquals(View.GONE, activity.wv.getVisibility());
        assertEquals(View.VISIBLE, activity.cv.getVisibility());
        assertFalse(activity.et.isEnabled());
        activity.fab.performClick();
        assertEquals(View.VISIBLE, activity.wv.getVisibility());
        assertTrue(activity.et.isEnabled());
    }

    @Test
    public void otherKeysAndPromptsAreIgnored() {
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Key-up of Enter and key-down of other keys load nothing, while DPAD_CENTER acts like
        // Enter.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        assertNull(web.getLastLoadedUrl());
        activity.et.setText("HTTPS://Example.com");
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // Input that already has a scheme, even in upper case, is loaded unchanged.
        assertEquals("HTTPS://Example.com", web.getLastLoadedUrl());

        prompt("HTMLOUT", "<html>x</html>");
        // Prompts with any other message are refused, and an HTMLOUT prompt with a null value is
        // accepted but keeps the earlier markup.
        assertFalse(prompt("other", "<html>y</html>"));
        assertTrue(prompt("HTMLOUT", null));
        assertEquals("<html>x</html>", activity.html_code);
    }
}
