/*
 * Screen that opens the stored privacy link in a WebView, or closes at once with a toast when no
 * link has been stored yet.
 */
package creative.tech.videoeditor.splash.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.parser.AppConfig;

/**
 * Shows the privacy policy page (AppConfig.privacyLink) inside the app.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is only known once the service or its cached reply has been read.
        if (AppConfig.privacyLink == null) {
            Toast.makeText(this, "Privacy policy is not available", Toast.LENGTH_LONG).show();
            finish();
            // return stops onCreate before setContentView, so a finished activity never loads a
            // page.
            return;
        }
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Keeps the pages the policy links to inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript stays off, since the WebView's default settings are not changed.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
