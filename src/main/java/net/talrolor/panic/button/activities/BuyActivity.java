package net.talrolor.panic.button.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.talrolor.panic.button.R;

public class BuyActivity extends Activity{

    //Declaring the Web View
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        //getting the webview from xml
        webView = (WebView) findViewById(R.id.webView);

        //enabling the java script by the following code
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load. The
        // query parameters tag the visit as coming from the app.
        webView.loadUrl("https://www.shop.example/?utm_source=androidapp&utm_medium=cart&utm_campaign=Android%20Cart&variant=7173865667");
    }
}
