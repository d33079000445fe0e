/*
 * Hosts a WebView that loads the web app, exposes a JavaScript bridge to it, and shows a print
 * button only on pages that ask for it. After each page finishes loading, the client injects a
 * script that hands the page's head HTML to the bridge, and the bridge's callback toggles
 * btnImprimir. Tapping the button sends the WebView's current content to the system print service.
 * A progress layout is visible while loading. The back key walks the WebView history before
 * closing the activity, and fine location permission is requested at startup.
 */
package com.quanetec.prestamistapp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetec.prestamistapp.R;

public class MainActivity extends Activity {

    WebView webView;
    PackageManager pm;
    Button btnImprimir;
    LinearLayout lyProgress;
    JavaScriptInterface javaScriptInterface;

    LocationManager mLocationManager;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The callback is created before btnImprimir is assigned, but it only reads that field
        // when the bridge fires after a page load, which is after onCreate has set it. INVISIBLE
        // keeps the button's space in the layout, unlike GONE.
        javaScriptInterface = new JavaScriptInterface(this, new OnShowButtonPrint() {
            @Override
            public void ShowButtonPrint(boolean value) {
                if(value) {
                    btnImprimir.setVisibility(View.VISIBLE);
                } else {
                    btnImprimir.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnImprimir = findViewById(R.id.btnImprimir);
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createWebPrintJob(webView);
            }
        });

        lyProgress = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.setDrawingCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered under the name "Android", which is what the script injected in onPageFinished
        // calls as window.Android.
        webView.addJavascriptInterface(javaScriptInterface, "Android");
        webView.loadUrl("https://v1.prestamistapp.com/Home");
        webView.setWebViewClient(new webClient());
        webView.setWebChromeClient(new webChromeCliente());

        TextView tv_ver = findViewById(R.id.tv_version);
        tv_ver.setText("V. 3.0");


        pm = getPackageManager();
        // Uses request code 0; onRequestPermissionsResult ignores the code, so every request
        // result goes through the same all-granted check.
        if (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 0);
        }

    }

    /**
     * Prints whatever page the WebView shows right now, because the adapter renders the live page.
     * The attributes are built with no values set, so no paper size or margins are preset.
     */
    private void createWebPrintJob(WebView webView) {

        //Get a print manager instance
        PrintManager printManager = (PrintManager) getSystemService(Activity.PRINT_SERVICE);

        //Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        //Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Print Test";
        // The job name is the app name plus " Print Test".
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    public class webClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            lyProgress.setVisibility(View.GONE);
            // The script sends the inner HTML of the first head element to the bridge, and the
            // bridge shows the button only if that text contains "android.print". A page opts in
            // by putting that string in its head, for example in a meta tag; any other page gets
            // an INVISIBLE button.
            view.loadUrl("javascript:window.Android.showButtonPrint(document.getElementsByTagName('head')[0].innerHTML);");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(String.valueOf(request.getUrl()));
            return false;
        }
    }

    public class webChromeCliente extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loader stays visible for any progress below 100 and hides at exactly 100;
            // onPageFinished also hides it.
            if(newProgress == 100) {
                lyProgress.setVisibility(View.GONE);
            } else {
                lyProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Forwards page console output to logcat, along with its line number and source.
            Log.d("PrestamistAPP 1", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Starting from length > 0 makes an empty result count as denied, which happens when the
        // request is cancelled. A single denied entry then clears the flag: [GRANTED, DENIED]
        // gives false and shows the toast.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this,"Debes asignar todos los permisos necesarios a la App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled only on ACTION_DOWN. Returning true stops the default handling from also
        // finishing the activity after goBack.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
