/*
 * Drives the payment dialog end to end under Robolectric. Each test starts MainActivity, hands the
 * sample payment to the page bridge's sendData, and works from the dialog that call opened. The
 * print tests save a printer address and type through PreferenceManipulator and click a dialog
 * button. They then read the temp file that the Bluetooth connection appends to for that address.
 * The setup tests play Bluetooth discovery and pairing as broadcasts sent to the activity.
 * Printing and saving happen on a thread of the app, so results are polled through await and
 * printed rather than read at once.
 */
package com.quanetec.prestamistapp.impl;

import static com.quanetec.prestamistapp.AppFixture.await;
import static com.quanetec.prestamistapp.AppFixture.bridge;
import static com.quanetec.prestamistapp.AppFixture.deny;
import static com.quanetec.prestamistapp.AppFixture.printed;
import static com.quanetec.prestamistapp.AppFixture.printer;
import static com.quanetec.prestamistapp.AppFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quanetec.prestamistapp.R;
import com.quanetec.prestamistapp.enums.PrinterType;
import com.quanetec.prestamistapp.model.PrinterDevice;
import com.quanetec.prestamistapp.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogPrintTest {
    /**
     * Payment record in the lenient syntax that org.json accepts, with unquoted keys and single
     * quotes; PrinterManagerTest parses the same record. TotalPago 1500.5 must come out as
     * $1,500.50, with both comma grouping and two decimals. PagFecha 2024-03-15T10:30:00 must come
     * out as 15/03/2024: day first, time dropped.
     */
    static final String PAGO = "{NombreEmpresa:'Prestamos Lopez', DireccionEmpresa:'Calle 1', TelefonoEmpresa:'809-555-0101',"
            + " Telefono2Empresa:'809-555-0102', PreId:'7', PagId:'42', PagFecha:'2024-03-15T10:30:00',"
            + " NombreCliente:'Maria Gomez', TotalPago:1500.5, Concepto:'Cuota 3/12', FormaPago:'Efectivo',"
            + " PagCapital:1200, PagInteres:300.5, NumeroCuota:'3', TotalCuotas:'12'}";

    MainActivity activity;
    Dialog dialog;

    /**
     * Runs before every test, so each test gets a new activity and a new dialog.
     */
    @Before
    public void showPayment() {
        activity = start();
        // The test thread plays the page here, calling sendData directly; the latest dialog is
        // taken as the one that call opened.
        bridge(activity).sendData(PAGO);
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * The found view is cast to TextView, so an id naming another kind of view throws
     * ClassCastException.
     */
    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void sendDataShowsThePayment() {
        assertTrue(dialog instanceof DialogPrint);
        assertEquals("Cliente: Maria Gomez", text(dialog, R.id.tvCliente));
        assertEquals("Concepto: Cuota 3/12", text(dialog, R.id.tvCuota));
        // 1500.5 is shown with a thousands comma and padded to two decimals.
        assertEquals("Monto: $1,500.50", text(dialog, R.id.tvMonto));
        assertEquals("Fecha: 15/03/2024", text(dialog, R.id.tvFecha));
    }

    @Test
    public void malformedJsonOrNoRecordOpensNothing() throws Exception {
        // Clears the dialog opened in setup, so a null latest dialog afterwards proves the
        // malformed call opened none.
        ShadowDialog.reset();
        // Cut-off JSON: the bridge must not throw, but must log exactly one entry under the tag
        // checked below and show nothing.
        bridge(activity).sendData("{NombreCliente:");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowLog.getLogsForTag("Imprimir Pago").size());

        // A null record passed straight to the constructor: show must not display the dialog and
        // must raise this toast instead.
        new DialogPrint(activity, null).show();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("No se contraron datos para cargar.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * printer(address) empties that address's file first, so the returned text holds only this
     * click's output. The preference is saved after the dialog was built, so the print button must
     * read the saved printer when clicked. end is the text whose arrival marks the job as done.
     */
    String printOnSavedPrinter(String address, PrinterType type, String end) throws Exception {
        File printer = printer(address);
        new PreferenceManipulator().saveMacAddressPreference(activity, address, type);
        dialog.findViewById(R.id.btnImprimir).performClick();
        return printed(printer, end);
    }

    @Test
    public void printButtonSendsReceiptToSavedPrinter() throws Exception {
        // Bluetooth has to be on, or PrinterManager refuses to print (see PrinterManagerTest).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        String receipt = printOnSavedPrinter("00:11:22:33:44:01", PrinterType.ESCPOS, "PrestamistApp.com");
        // ESC/POS lines end in CRLF; the header is company, address, then both phones joined by "
        // / ".
        assertTrue(receipt.startsWith("Prestamos Lopez\r\nCalle 1\r\nTel: 809-555-0101 / 809-555-0102\r\n"));
        // The receipt number joins PreId and PagId with a dash: 7 and 42 give 7-42.
        assertTrue(receipt.contains("No.: 7-42\r\nFecha: 15/03/2024\r\n"));
        assertTrue(receipt.contains("LA SUMA DE: $1,500.50\r\n"));
        assertTrue(receipt.contains("CAPITAL PAGADO: $1,200.00\r\nINTERES PAGADO: $300.50\r\n\r\n\r\n   ___"));

        // A second address keeps the CPCL output in its own file, apart from the ESC/POS receipt.
        String label = printOnSavedPrinter("00:11:22:33:44:02", PrinterType.CPCL, "PRINT\r\n");
        // 26 lines from y 20, 20 dots each, plus 60: a label 600 dots high, each line drawn once.
        assertTrue(label.startsWith("! 0 200 200 600 1 \r\nON-FEED IGNORE\r\n! U1 PW 576\r\n"
                + "SETBOLD 1\r\nCENTER\r\nTEXT 7 0 3 20 Prestamos Lopez\r\n"));
        // Counting the "\r\nTEXT " separators counts the TEXT commands, since every TEXT follows a
        // CRLF after the header lines.
        assertEquals(26, label.split("\r\nTEXT ").length - 1);
        // The 26th line sits at 20 + 25 × 20 = 520 and is empty; PRINT closes the label.
        assertTrue(label.endsWith("TEXT 7 0 3 520 \r\nPRINT\r\n"));
    }

    @Test
    public void shareButtonWritesPdfAndOffersItThroughFileProvider() throws Exception {
        dialog.findViewById(R.id.btnShared).performClick();

        // The share goes out as a chooser that carries the real intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is offered as a content URI whose authority is the app's package, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.quanetec.prestamistapp", uri.getAuthority());

        // The voucher has a fixed name under external_sd in external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "external_sd/PrestamistAPP_Voucher.pdf");
        String page = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        // Client and payment form are upper-cased in the PDF (Maria Gomez becomes MARIA GOMEZ),
        // while the company name keeps its case.
        for (String line : new String[]{"Prestamos Lopez", "RECIBO NO.: 7-42", "FECHA: 15/03/2024",
                "RECIBIMOS DE: MARIA GOMEZ", "LA SUMA DE: $1,500.50", "FORMA DE PAGO: EFECTIVO", "CAPITAL PAGADO: $1,200.00"}) {
            assertTrue(line, page.contains(line));
        }
    }

    @Test
    public void shareWithoutStoragePermissionAsksForItAndSharesNothing() {
        deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        dialog.findViewById(R.id.btnShared).performClick();

        // Both storage permissions are asked for together, write before read, although only write
        // was taken back.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The only started activity is the permission request itself; the null after it shows that
        // no chooser was launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Plays one discovery result: a device with this address and name is broadcast as
     * ACTION_FOUND. The main looper is then idled so the receiver has run before the caller goes
     * on.
     */
    void found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marks the adapter's device for the address as bonded and broadcasts the bond change, as
     * finished pairing would. Idling lets the app react before the next line.
     */
    void paired(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opening setup must start discovery at once. Four results are fed: A twice, B with no name,
     * then C. The tests expect only A and C, so a repeated MAC (PrinterDevice equality) and a
     * nameless device stay out of the list.
     */
    Dialog openPrinterSetup() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dialog.findViewById(R.id.btnConfig).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup instanceof DialogSelectPrint);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:0A", "Impresora A");
        found("00:11:22:33:44:0A", "Impresora A");
        found("00:11:22:33:44:0B", null);
        found("00:11:22:33:44:0C", "Impresora C");
        return setup;
    }

    @Test
    public void setupPairsTestPrintsAndSavesThePrinter() throws Exception {
        Dialog setup = openPrinterSetup();
        ListView list = setup.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Rows show the device name, which is PrinterDevice's toString.
        assertEquals("Impresora A", list.getAdapter().getItem(0).toString());
        assertEquals("Impresora C", list.getAdapter().getItem(1).toString());

        // Empties C's file before anything is sent to it.
        File printer = printer("00:11:22:33:44:0C");
        ((RadioGroup) setup.findViewById(R.id.groupTipoImpresora)).check(R.id.cpcl);
        // Row 1 is Impresora C, chosen together with the CPCL type.
        list.setItemChecked(1, true);
        setup.findViewById(R.id.btnAceptar).performClick();
        // After accept, C's bond broadcast is delivered; the test print and the saved preference
        // are then awaited.
        paired("00:11:22:33:44:0C");

        // The test print is a CPCL label whose first TEXT line, at y 20, is the confirmation.
        assertTrue(printed(printer, "PRINT\r\n").contains("TEXT 7 0 3 20    IMPRESORA CONFIGURADA CORRECTAMENTE"));
        PreferenceManipulator preferences = new PreferenceManipulator();
        // Saving happens off the test thread, so the preference is polled until it reads CPCL
        // before its fields are checked.
        await(() -> preferences.getPrinterInPreference(activity).getType() == PrinterType.CPCL);
        PrinterDevice saved = preferences.getPrinterInPreference(activity);
        assertEquals("00:11:22:33:44:0C", saved.getMacAddress());
        assertEquals(PrinterType.CPCL, saved.getType());
    }

    @Test
    public void setupRefusesMissingChoicesAndRefreshRescans() {
        Dialog setup = openPrinterSetup();
        File printer = printer("00:11:22:33:44:0A");

        // No row is checked yet, so accept must raise an alert instead of going on.
        setup.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Debes seleccionar una impresora de la lista!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((ListView) setup.findViewById(R.id.listView)).setItemChecked(0, true);
        setup.findViewById(R.id.btnAceptar).performClick();
        paired("00:11:22:33:44:0A");
        assertEquals("Debes seleccionar un tipo de impresora",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(printer.exists());

        // Refresh empties the list and starts discovery again.
        setup.findViewById(R.id.btnRefresh).performClick();
        assertEquals(0, ((ListView) setup.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
