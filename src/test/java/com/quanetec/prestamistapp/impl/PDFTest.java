/*
 * Builds a PDF through the PDF helper: text in two styles, a line and three images are queued, and
 * the queued text is checked. Crear then writes the file, which is read back with the lowagie
 * PdfReader for its text, fonts and drawing commands.
 */
package com.quanetec.prestamistapp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PDFTest {

    @Test
    public void crearRendersTextLinesAndImages() throws Exception {
        // A 20×20 red PNG is written as logo.png at the external storage root, so the file-name
        // form of DrawImg has something to load.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(Environment.getExternalStorageDirectory(), "logo.png").toPath(), png.toByteArray());

        // The colon in the title becomes a dot in the file name: "Recibo 10:30" is saved as Recibo
        // 10.30.pdf under external_sd.
        PDF pdf = new PDF("Recibo 10:30");
        pdf.bold = true;
        pdf.FontSize = 14;
        pdf.Justification = Element.ALIGN_CENTER;
        pdf.DrawText("Titulo");
        pdf.bold = false;
        // FontSize -1 and bold false leave no marker: the 14 appears as xFontSizexnum14numx before
        // Titulo, but Derecha carries only its alignment.
        pdf.FontSize = -1;
        pdf.Justification = Element.ALIGN_RIGHT;
        pdf.DrawText("Derecha");
        pdf.FontSize = 10;
        pdf.DrawText("Recibo numero 5");
        pdf.FontSize = -1;
        pdf.DrawLine();
        pdf.DrawImg(png.toByteArray());
        pdf.DrawImg("logo.png");
        pdf.DrawImg(bitmap);
        // Each DrawText ends in xcutx; the first 62 characters cover exactly the first two lines.
        // TextoPDF is static, so it is one queue shared by every PDF instance.
        assertEquals("xFontSizexnum14numxboldxxCENTERxTituloxcutxxRIGHTxDerechaxcutx", PDF.TextoPDF.substring(0, 62));

        assertTrue(pdf.Crear());

        File file = new File(Environment.getExternalStorageDirectory(), "external_sd/Recibo 10.30.pdf");
        PdfReader reader = new PdfReader(file.getPath());
        String page = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(page.contains("Titulo"));
        assertTrue(page.contains("Derecha"));
        assertTrue(page.contains("Recibo numero 5"));
        assertTrue(page.contains("-----"));
        String raw = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // Bold text brings Helvetica-Bold into the file's font resources.
        assertTrue(raw.contains("/Helvetica-Bold"));
        String content = new String(reader.getPageContent(1), "ISO-8859-1");
        // 14 Tf sets the 14-point font right before Titulo is shown.
        assertTrue(content.contains("14 Tf\n(Titulo)Tj"));
        // Each of the three images is painted by one Do operator; the line is drawn as dashes of
        // text, not as an image.
        assertEquals(3, content.split(" Do ").length - 1);
    }
}
