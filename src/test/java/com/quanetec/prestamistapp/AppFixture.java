package com.quanetec.prestamistapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.quanetec.prestamistapp.ui.JavaScriptInterface;
import com.quanetec.prestamistapp.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and plays the web page's and the printer's parts. */
public final class AppFixture {
    private AppFixture() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The bridge that MainActivity registered on its WebView as "Android". */
    public static JavaScriptInterface bridge(MainActivity activity) {
        return (JavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    /** Robolectric grants every permission in the manifest; this takes one back. */
    public static void deny(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = Arrays.stream(info.requestedPermissions)
                .filter(p -> !p.equals(permission)).toArray(String[]::new);
    }

    /** The file where the printer stand-in keeps what reaches the printer at this address, emptied. */
    public static File printer(String macAddress) {
        File file = new File(System.getProperty("java.io.tmpdir"), macAddress);
        file.delete();
        return file;
    }

    /** Waits, ten seconds at most, for what a thread of the app does. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** What reached the printer, once it holds the given end. */
    public static String printed(File printer, String end) throws Exception {
        await(() -> read(printer).contains(end));
        return read(printer);
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
