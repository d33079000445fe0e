/*
 * Builds a print job as one string and sends it to a Bluetooth receipt printer. DrawText and
 * DrawLine append plain lines for ESC/POS printers, or CPCL commands positioned by a running y
 * coordinate; ImprimirFormato1 and testPrinter lay out content and then call print. print wraps
 * CPCL output in a header sized from the final y, writes the job over an insecure Bluetooth
 * connection and clears the buffer. Bold, textAlign and Font are read by each DrawText call, so
 * they must be set before the text they apply to.
 */
package com.quanetec.prestamistapp.impl;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.quanetec.prestamistapp.enums.PrinterFont;
import com.quanetec.prestamistapp.enums.PrinterType;
import com.quanetec.prestamistapp.enums.TextAlign;
import com.quanetec.prestamistapp.model.PrinterDevice;
import com.quanetec.prestamistapp.utils.Functions;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;

import org.json.JSONObject;

public class PrinterManager {
    private String Document = "";
    private static final int pulgadaCPCL = 192;
    /**
     * CPCL y of the next line: starts at 20 and grows by LineHeight per line; clear does not reset
     * it.
     */
    private int DocumentY = 20;
    private static final int LineHeight = 20;
    private int PageWidth;
    TextAlign textAlign = TextAlign.LEFT;
    PrinterFont Font = PrinterFont.BODY;
    boolean Bold = false;

    private PrinterDevice printer;

    public PrinterManager(PrinterDevice printer) {
        this.printer = printer;
        // 8 * 72 gives a CPCL page width of 576.
        PageWidth = (8 * 72);
    }

    /**
     * Checks that Bluetooth is on and a printer address exists before building or sending
     * anything, throwing user-facing messages otherwise.
     */
    public void print() throws Exception {
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new Exception("Debes encender el Bluetooth de tu dispositivo!");
        }
        else if (printer == null || printer.getMacAddress() == null || printer.getMacAddress().trim().isEmpty()) {
            throw new Exception("No tienes ninguna impresora configurada");
        }

        if (printer.getType() == PrinterType.CPCL) {
            // The CPCL header goes before the drawn lines and PRINT after them. The label height is
            // DocumentY + 60: after 10 lines starting from 20, DocumentY is 220 and the height is 280.
            Document = "! 0 200 200 @PAPERSIZE@ @COPIAS@ \r\n" +
                    "ON-FEED IGNORE\r\n" +
                    "! U1 PW @PageWidth@\r\n" +
                    Document +
                    "PRINT\r\n";
            Document = Document.replace("@PAPERSIZE@", String.valueOf(DocumentY + 60));
            Document = Document.replace("@COPIAS@", "1");
            Document = Document.replace("@PageWidth@", String.valueOf(PageWidth));
        }

        Connection connection = new BluetoothConnectionInsecure(printer.getMacAddress());

        // Looper.prepare throws if the calling thread already has a Looper, so print must run on a
        // thread without one, such as a fresh worker thread.
        Looper.prepare();

        try {
            connection.open();

            connection.write(Document.getBytes());

            // Waits 1.5 seconds after writing before the finally block closes the connection.
            Thread.sleep(1500);
        } finally {
            connection.close();

            // The connection is closed and the looper quit even when writing fails; clear runs
            // only on success, so a failed job keeps its buffer.
            Looper.myLooper().quit();
        }

        clear();
    }

    private void clear() {
        Document = "";
    }

    /**
     * Splits long text into chunks of charLimit characters: 25 characters with limit 10 print
     * 0-10, 10-20, then the 20-25 remainder; 20 characters print 0-10 and 10-20 because the loop
     * test is strict.
     */
    protected void DrawText(String text, int charLimit) {
        if (text == null) return;
        if (text.length() > charLimit) {
            int beginIndex = 0;
            int endIndex;
            int textLength = text.length();

            while ((endIndex = beginIndex + charLimit) < textLength) {
                DrawText(text.substring(beginIndex, endIndex));
                beginIndex = endIndex;
            }

            if (beginIndex != textLength)
                DrawText(text.substring(beginIndex));
        } else {
            DrawText(text);
        }
    }

    /**
     * ESC/POS output ignores Bold, textAlign and Font; CPCL emits bold and alignment commands,
     * then TEXT at x 3 and the current y, so successive lines sit at y 20, 40, 60.
     */
    public void DrawText(String text) {
        if (printer.getType() == PrinterType.ESCPOS) {
            Document += text + "\r\n";
        } else {
            String bolded = Bold ? "SETBOLD 1\r\n" : "SETBOLD 0\r\n";
            Document += bolded + textAlign.getName() + "\r\nTEXT " + Font.getFontName() + " " + Font.getFontSize() + " 3 " + DocumentY + " " + text + "\r\n";

            DocumentY += LineHeight;
        }
    }

    void DrawLine() {
        if (printer.getType() == PrinterType.CPCL) {
            // Draws from x 2 to PageWidth - 3 (573) at DocumentY + 3, two dots thick, then moves
            // down one line.
            Document += "LINE 2 " + ((DocumentY + 3)) + " " + (PageWidth - 3) + " " + (DocumentY + 3) + " 2\r\n";
            DocumentY += LineHeight;
        } else
            DrawText("_______________________________________________");
    }

    /**
     * The heading is centered and bold; right alignment then applies to the rule and the two blank
     * lines.
     */
    public void testPrinter() throws Exception {
        textAlign = TextAlign.CENTER;
        Bold = true;
        DrawText("   IMPRESORA CONFIGURADA CORRECTAMENTE");
        Bold = false;
        textAlign = TextAlign.RIGHT;

        DrawLine();
        DrawText("");
        DrawText("");
        print();
    }

    /**
     * getString and getDouble throw if a required key is missing; the optional amounts print only
     * when their key exists. "$%,.2f" uses the default locale, so 1234.5 prints as "$1,234.50"
     * under comma grouping.
     */
    public void ImprimirFormato1(JSONObject RowPago) throws Exception {
        textAlign = TextAlign.CENTER;
        Bold = true;
        DrawText(RowPago.getString("NombreEmpresa"));
        Bold = false;
        DrawText(RowPago.getString("DireccionEmpresa"));
        DrawText("Tel: " + RowPago.getString("TelefonoEmpresa") + " / " + RowPago.getString("Telefono2Empresa"));
        DrawText("");
        DrawText("   R E C I B O   D E   P A G O");
        DrawText("");
        DrawText("No.: " + RowPago.getString("PreId") + "-" + RowPago.getString("PagId"));
        DrawText("Fecha: " + Functions.StringToDate(RowPago.getString("PagFecha")));
        DrawText("-------------------------------");

        // Lines from here on are right-aligned on CPCL printers.
        textAlign = TextAlign.RIGHT;
        DrawText("RECIBIMOS DE: " + RowPago.getString("NombreCliente"));
        DrawText("LA SUMA DE: " + String.format("$%,.2f", RowPago.getDouble("TotalPago")));
        DrawText("-------------------------------");
        DrawText("POR CONCEPTO DE: " + RowPago.getString("Concepto"));
        DrawText("-------------------------------");
        DrawText("FORMA DE PAGO: " + RowPago.getString("FormaPago"));

        if (RowPago.has("PagCapital"))
            DrawText("CAPITAL PAGADO: " + String.format("$%,.2f", RowPago.getDouble("PagCapital")));

        if (RowPago.has("PagInteres"))
            DrawText("INTERES PAGADO: " + String.format("$%,.2f", RowPago.getDouble("PagInteres")));

        if (RowPago.has("PagDescuento"))
            DrawText("DESCUENTO: " + String.format("$%,.2f", RowPago.getDouble("PagDescuento")));

        if (RowPago.has("PagMora"))
            DrawText("MORA / CARGOS: " + String.format("$%,.2f", RowPago.getDouble("PagMora")));

        if (RowPago.has("CapitalPendiente"))
            DrawText("CAPITAL PENDIENTE: " + String.format("$%,.2f", RowPago.getDouble("CapitalPendiente")));

        if (RowPago.has("BalancePendiente"))
            DrawText("BALANCE PENDIENTE: " + String.format("$%,.2f", RowPago.getDouble("BalancePendiente")));

        DrawText("");
        DrawText("");
        DrawText("   _________________________");
        DrawText("        FIRMA RESPONSABLE");
        DrawText("");
        DrawText("");
        DrawText("PrestamistApp.com");
        DrawText("");
        DrawText("");
        print();
    }
}
