/*
 * Exercises PrinterManager and Formato directly, without the dialog. One test prints Formato's
 * sample receipt and reads it back from the temp file kept for the printer's address. The other
 * checks the two refusals raised for a payment, and that neither sends anything.
 */
package com.quanetec.prestamistapp.impl;

import static com.quanetec.prestamistapp.AppFixture.printer;
import static com.quanetec.prestamistapp.AppFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.quanetec.prestamistapp.enums.PrinterType;
import com.quanetec.prestamistapp.model.PrinterDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    @Test
    public void formato1PrintsTheSampleReceipt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File printer = printer("00:11:22:33:44:09");
        PrinterDevice device = new PrinterDevice();
        device.setMacAddress("00:11:22:33:44:09");
        device.setType(PrinterType.ESCPOS);
        // Array cell so the worker lambda can hand its exception back. join then makes the stored
        // value visible to this thread.
        Exception[] failure = new Exception[1];

        // print prepares a Looper, so it runs on a thread of its own, as the app does.
        Thread thread = new Thread(() -> {
            try {
                new Formato().formato1(device);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // join waits for the whole print, so the file is read directly, without polling.
        thread.join();

        assertNull(failure[0]);
        String receipt = new String(Files.readAllBytes(printer.toPath()));
        // Sample receipt layout: two blank lines, a letter-spaced title, then columns padded with
        // spaces.
        assertTrue(receipt.startsWith("\r\n\r\nR E C I B O  D E  P A G O\r\n"));
        assertTrue(receipt.contains("Descripcion                      Monto\r\n"));
        assertTrue(receipt.contains("Renta Internet 03/09/2018        500.00      \r\n"));
        assertTrue(receipt.contains("Total:    $512.00\r\n"));
    }

    @Test
    public void receiptIsRefusedWithBluetoothOffOrNoSavedPrinter() throws Exception {
        JSONObject pago = new JSONObject(DialogPrintTest.PAGO);
        PrinterDevice saved = new PrinterDevice();
        saved.setMacAddress("00:11:22:33:44:08");
        saved.setType(PrinterType.ESCPOS);
        File printer = printer("00:11:22:33:44:08");
        // Bluetooth has not been enabled yet, so a complete printer is still refused with the
        // Bluetooth message.
        assertRefused("Debes encender el Bluetooth de tu dispositivo!", saved, pago);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on, a newly started app has no saved printer, and the refusal names that.
        assertRefused("No tienes ninguna impresora configurada",
                new PreferenceManipulator().getPrinterInPreference(start()), pago);
        // Neither refusal wrote anything to the printer's file.
        assertFalse(printer.exists());
    }

    /**
     * Passes only if ImprimirFormato1 throws with exactly this message. The AssertionError from
     * fail is an Error, not an Exception, so it escapes the catch.
     */
    private static void assertRefused(String message, PrinterDevice printer, JSONObject pago) {
        try {
            new PrinterManager(printer).ImprimirFormato1(pago);
            fail("printed");
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
