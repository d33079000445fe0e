/*
 * Checks MainActivity's startup, page-driven print button, print job and back key under
 * Robolectric. The page's part is played by calling the WebView client and the JavaScript bridge
 * directly. PrintManager is replaced through @Config by a shadow that only records the job name,
 * so nothing is laid out. Bridge calls are made from a thread of their own, like the WebView's.
 * The main looper is then idled so that UI changes the bridge posted land before asserting.
 */
package com.quanetec.prestamistapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanetec.prestamistapp.AppFixture.bridge;
import static com.quanetec.prestamistapp.AppFixture.deny;
import static com.quanetec.prestamistapp.AppFixture.start;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanetec.prestamistapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingPrintManager.class)
public class MainActivityTest {

    /** Robolectric has no PrintManager shadow: this one records the job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test can read it after the click; the test sets it to null first so that
         * an earlier job cannot satisfy the check.
         */
        static String lastJobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Records the name and hands back no job.
            lastJobName = printJobName;
            return null;
        }
    }

    @Test
    public void startLoadsPortalWithBridgeAndAsksForLocation() {
        // Takes location back so that startup has to ask for it.
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);

        assertEquals("https://v1.prestamistapp.com/Home", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("Android") instanceof JavaScriptInterface);
        assertEquals("V. 3.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Finishing the page load hides the progress bar.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // An empty result, with no permissions and no grants, still counts as not granted and
        // brings up the toast.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("Debes asignar todos los permisos necesarios a la App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printButtonFollowsThePageHead() throws Throwable {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        View button = activity.findViewById(R.id.btnImprimir);
        assertEquals(View.INVISIBLE, button.getVisibility());

        // After each page load the client loads a javascript: URL that passes the head's HTML to
        // showButtonPrint.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://v1.prestamistapp.com/Home");
        assertEquals("javascript:window.Android.showButtonPrint(document.getElementsByTagName('head')[0].innerHTML);",
                shadowOf(webView).getLastLoadedUrl());

        // The button shows when the head holds the android.print meta tag, and any other head
        // hides it again.
        fromPage(() -> bridge(activity).showButtonPrint("<meta name=\"android.print\">"));
        assertEquals(View.VISIBLE, button.getVisibility());
        fromPage(() -> bridge(activity).showButtonPrint("<title>Home</title>"));
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    /** Calls the bridge from a thread of its own, as the WebView does, and fails with what the call throws. */
    static void fromPage(Runnable call) throws Throwable {
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Rethrown on the test thread so a failure inside the bridge fails the test itself; idling
        // afterwards runs what the bridge posted to the main thread.
        if (thrown[0] != null) throw thrown[0];
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printButtonHandsWebViewToPrintFramework() {
        MainActivity activity = start();
        // Clears what an earlier test may have left in the static field.
        RecordingPrintManager.lastJobName = null;

        activity.findViewById(R.id.btnImprimir).performClick();

        assertEquals("PrestamistAPP Print Test", RecordingPrintManager.lastJobName);
    }

    @Test
    public void backKeyGoesBackThenCloses() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        // Two entries: Pagos is current, with Home behind it.
        shadowOf(webView).pushEntryToHistory("https://v1.prestamistapp.com/Home");
        shadowOf(webView).pushEntryToHistory("https://v1.prestamistapp.com/Pagos");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back key is consumed by going back in history, and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://v1.prestamistapp.com/Home", webView.getUrl());
        assertFalse(activity.isFinishing());

        // With no page left to go back to, back is still consumed but finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}
