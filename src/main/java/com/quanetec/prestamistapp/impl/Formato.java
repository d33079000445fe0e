/*
 * Prints a fixed sample receipt through PrinterManager; every name, date and amount is a literal,
 * and nothing comes from input. Font, Bold and textAlign are manager fields set before the
 * DrawText calls they should affect, and they stay in force until changed again. print is the last
 * call.
 */
package com.quanetec.prestamistapp.impl;

import com.quanetec.prestamistapp.enums.PrinterFont;
import com.quanetec.prestamistapp.enums.TextAlign;
import com.quanetec.prestamistapp.model.PrinterDevice;

import java.util.Locale;

public class Formato {
    /**
     * Exceptions from creating PrinterManager or from printing pass straight to the caller.
     */
    public void formato1(PrinterDevice device) throws Exception {
        PrinterManager manager = new PrinterManager(device);
        manager.DrawText("");
        manager.DrawText("");
        manager.Font = PrinterFont.TITLE;
        manager.DrawText("R E C I B O  D E  P A G O");
        manager.Font = PrinterFont.BODY;
        manager.DrawText("");
        manager.DrawText("");
        manager.Bold = false;
        manager.DrawText("O R I G I N A L");
        manager.DrawText("");
        manager.DrawText("Recibo No.1");
        manager.DrawText("Fecha: 03/09/2018");
        manager.DrawText("Cliente: Maria Gomez");
        manager.textAlign = TextAlign.CENTER;
        manager.DrawText("Detalle factura");
        manager.textAlign = TextAlign.LEFT;
        manager.DrawLine();
        manager.DrawText("Descripcion                      Monto");
        manager.DrawLine();
        // "%1$-33s" pads the 25-character description with spaces to 33 columns, and "%1$-12s"
        // pads "500.00" to 12, giving a 45-character row; Locale.US keeps the decimal separator a
        // period.
        manager.DrawText(String.format(Locale.US,"%1$-33s", "Renta Internet 03/09/2018")+String.format(Locale.US,"%1$-12s",String.format(Locale.US,"%.2f",500d)));
        manager.DrawText(String.format(Locale.US,"%1$-33s", "Renta Internet 03/09/2018")+String.format(Locale.US,"%1$-12s",String.format(Locale.US,"%.2f",500d)));
        manager.DrawText(String.format(Locale.US,"%1$-33s", "Renta Internet 03/09/2018")+String.format(Locale.US,"%1$-12s",String.format(Locale.US,"%.2f",500d)));
        manager.DrawText("");
        manager.DrawText("");
        manager.DrawText("SubTotal: $"+ String.format(Locale.US,"%.2f", 512d));
        manager.DrawText("Itbis:    $"+ "0.00");
        manager.DrawText("Total:    $"+ String.format(Locale.US,"%.2f", 512d));
        manager.DrawText("");
        manager.DrawText("");
        manager.DrawLine();
        manager.DrawText("");
        manager.DrawText("Firma cliente: ");
        manager.DrawText("");
        manager.DrawLine();
        manager.DrawText("");
        manager.DrawText("Firma vendedor:");
        manager.DrawLine();
        manager.DrawText("Fecha impresion: ");
        manager.DrawText("");
        // FOOTER applies only to the final blank line before print.
        manager.Font = PrinterFont.FOOTER;
        manager.DrawText("");
        manager.print();

    }
}
