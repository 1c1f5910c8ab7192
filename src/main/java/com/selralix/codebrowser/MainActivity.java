/*
 * Android activity that loads a typed address into a WebView and captures each finished page's
 * markup. When a page finishes, injected JavaScript calls prompt with the message "HTMLOUT" and
 * the page's html element markup. The Chrome client intercepts that prompt and stores the markup
 * in html_code through processHTML. It then shows the floating button, which swaps the web view
 * for a monospace text view holding the stored source, and swaps back on the next tap.
 */
package com.selralix.codebrowser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {

    public WebView wv;
    public EditText et,cv;
    public String html_code;
    public FloatingActionButton fab;
    /**
     * True while the source text view replaces the web view; onCreate sets it false first, because
     * showCode unboxes it.
     */
    public Boolean boo_show;

    @JavascriptInterface
    public void processHTML(String html)
    {
        if(html!=null)
        {
            html_code=html;
            fab.show();
        }
    }

    public void showCode()
    {
        if(!boo_show)
        {
            cv.setText(html_code);
            // The address field is disabled while the source is shown, so no load can start until
            // the page view returns.
            wv.setVisibility(View.GONE);cv.setVisibility(View.VISIBLE);boo_show=true;et.setEnabled(false);
        }
        else
        {
            wv.setVisibility(View.VISIBLE);cv.setVisibility(View.GONE);boo_show=false;et.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boo_show = false;super.onCreate(savedInstanceState);setContentView(R.layout.activity_main);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showCode();
            }
        });
        fab.hide();
        wv = findViewById(R.id.webView);wv.setVisibility(View.VISIBLE);WebSettings s= wv.getSettings();
        s.setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                // Only the injected prompt uses "HTMLOUT", and its default value carries the
                // markup. Calling confirm ends the prompt without a dialog, while any other prompt
                // gets the default handling.
                if ("HTMLOUT".equals(message))
                {
                    processHTML(defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        wv.setWebViewClient(new WebViewClient()
        {
            // innerHTML omits the html element itself, so the script wraps the result in html tags
            // before passing it as the prompt's default value.
            public void onPageFinished(WebView v, String url) {Snackbar.make(v, "Page Loaded "+v.getUrl().toString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();v.loadUrl("javascript:prompt('HTMLOUT','<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");}
        });
        s.setAppCacheEnabled(false);s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        et = findViewById(R.id.url);
        et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int key, KeyEvent event) {
                String s=et.getText().toString();
                if (!s.toLowerCase().startsWith("http"))
                {
                    s="http://"+s;
                }
                // Only a key-down of Enter or the D-pad center loads a page; returning false
                // passes every other key on to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (
                        (key == KeyEvent.KEYCODE_ENTER) ||
                        (key == KeyEvent.KEYCODE_DPAD_CENTER)
                )) {
                    Snackbar.make(view, "Loading "+s, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    // The previous source is cleared and the button hidden until the new page's
                    // markup arrives.
                    html_code="";cv.setText("");fab.hide();
                    wv.clearCache(true);
                    wv.loadUrl(s);
                    return true;
                }
                return false;
            }
        });
        cv = findViewById(R.id.codeView);
        cv.setVisibility(View.GONE);
        // A null key listener stops typing into the source view.
        cv.setKeyListener(null);
        cv.setTypeface(Typeface.MONOSPACE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i)
    {
        int id = i.getItemId();

        // The settings item is consumed without any action.
        return (id == R.id.action_settings) ? true : super.onOptionsItemSelected(i);
    }
}
