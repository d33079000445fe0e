/*
 * Builds a PDF in two passes: the Draw methods first encode every line into the static string
 * TextoPDF, each ended by "xcutx" and prefixed by tags for alignment, bold, font size or an image
 * placeholder, while image bytes go into the static imagenes list in the same order. Crear then
 * splits that string, turns each line into an iText paragraph or image on a B6 page, and writes
 * the file to external_sd under the sanitized name. SendEmail shares that file and rebuilds its
 * path from the name Crear sanitized, so it belongs after Crear. Both static fields are shared by
 * every instance.
 */
package com.quanetec.prestamistapp.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PDF {

    /**
     * Per-instance flag: the first DrawImg call of each instance replaces the shared imagenes list
     * with a new one, so Crear's image index starts at 0 for this document.
     */
    boolean inicializarImagenes = true;

    /**
     * Clears the shared text so a new document starts empty; the file name is only sanitized
     * later, in Crear.
     */
    public PDF(String NombreArchivo) {
        this.NombreArchivo = NombreArchivo;
        TextoPDF = "";
    }

    private String NombreArchivo = "";

    /**
     * Encoded document read by Crear; every Draw call appends exactly one "xcutx"-terminated line.
     */
    public static String TextoPDF = "";
    public boolean bold = false;

    /**
     * The rule carries no alignment or size tag, so Crear draws it left-aligned, in bold only when
     * bold is set.
     */
    public void DrawLine() {
        if (bold)
            TextoPDF += "xboldx--------------------------------------------------------------------------------------------------------------------------xcutx";
        else
            TextoPDF += "--------------------------------------------------------------------------------------------------------------------------xcutx";
    }

    public void DrawText() {
        DrawText("");
    }

    /**
     * An empty string becomes a single space, so a call with no text still yields a blank
     * paragraph.
     */
    public void DrawText(String text) {
        if (text.equals("")) text = " ";

        // Any Justification value other than these four adds no tag, and Crear's setLineAlignment
        // then falls back to left alignment.
        switch (Justification) {
            case Element.ALIGN_LEFT:
                text = "xLEFTx"+text;
                break;
            case Element.ALIGN_CENTER:
                text = "xCENTERx"+text;
                break;
            case Element.ALIGN_RIGHT:
                text = "xRIGHTx"+text;
                break;
            case Element.ALIGN_JUSTIFIED:
                text = "xJUSTIFIEDx"+text;
                break;
        }

        // Tag order matters to Crear: bold, size 12, centered "Total" encodes as
        // "xFontSizexnum12numxboldxxCENTERxTotalxcutx"; removing the three tags leaves
        // "num12numTotal" for the size split. FontSize -1 means no size segment.
        if (bold && FontSize == -1)
            TextoPDF += "xboldx" + text + "xcutx";
        else if (bold && FontSize != -1)
            TextoPDF += "xFontSizexnum" + FontSize + "numxboldx" + text + "xcutx";
        else if (!bold && FontSize != -1)
            TextoPDF += "xFontSizexnum" + FontSize + "num" + text + "xcutx";
        else
            TextoPDF += text + "xcutx";
    }

    /**
     * Takes the Element.ALIGN_* constants and applies to each following DrawText call.
     */
    public int Justification = Element.ALIGN_LEFT;

    /**
     * Written by setLineAlignment for every line during Crear and read right after it to align
     * that paragraph.
     */
    private int TextAlign = Element.ALIGN_LEFT;

    /**
     * -1 means the default size; Crear also overwrites this field with each size it parses.
     */
    public int FontSize = -1;
    public boolean cambiarSize = false;

    public static byte[] IMGBytes;
    /**
     * Images in the order their placeholder lines were appended; Crear takes them by a running
     * index.
     */
    public static ArrayList<byte[]> imagenes;
    public static Bitmap imagenEmpresa;

    /**
     * Null or empty bytes append neither a placeholder nor a list entry, which keeps lines and
     * images paired.
     */
    public void DrawImg(byte[] bytes) {
        IMGBytes = bytes;

        if (inicializarImagenes) {
            imagenes = new ArrayList<>();
            inicializarImagenes = false;
        }

        if (bytes != null && bytes.length > 0) {
            imagenes.add(IMGBytes);
            TextoPDF += "xImagexxcutx";
        }
    }

    /**
     * Path is relative to the external storage root. If opening or reading throws IOException,
     * nothing is appended, so placeholders and images stay paired.
     */
    public void DrawImg(String url) throws IOException {
        if (inicializarImagenes) {
            imagenes = new ArrayList<>();
            inicializarImagenes = false;
        }

        try {

            String camino = Environment.getExternalStorageDirectory() + File.separator + url;

            File file = new File(camino);
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length and filled one read() call per byte.
            byte data[] = new byte[(int) file.length()];

            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) fis.read();
            }
            fis.close();

            IMGBytes = data;
            imagenes.add(IMGBytes);

            TextoPDF += "xImagexxcutx";

        } catch (IOException e) {

        }
    }

    public void DrawImg(Bitmap bitmap) {
        if (inicializarImagenes) {
            imagenes = new ArrayList<>();
            inicializarImagenes = false;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        IMGBytes = stream.toByteArray();
        imagenes.add(IMGBytes);

        TextoPDF += "xImagexxcutx";
    }

    /**
     * Renders TextoPDF into the PDF and returns true once the document is closed; IOException and
     * DocumentException are printed and give false.
     */
    public Boolean Crear() throws IOException, DocumentException {
        try {
            // Colons become dots and slashes hyphens, since a "/" would otherwise split the name
            // into directories: "A/B:C" is saved as "A-B.C.pdf".
            NombreArchivo = NombreArchivo.replace(":", ".");
            NombreArchivo = NombreArchivo.replace("/", "-");
            String archivo = Environment.getExternalStorageDirectory() + "/external_sd/" + NombreArchivo + ".pdf";

            File outFile = new File(Environment.getExternalStorageDirectory() + "/external_sd/");

            if (!outFile.exists()) {
                outFile.mkdirs();
            }

            File pdfFile = new File(archivo);

            // Deleting any existing file before creating it means each call replaces an earlier
            // PDF of the same name.
            if (pdfFile.exists()) {
                pdfFile.delete();
            }

            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
            }

            // B6 page with 10-point left and right margins and no top or bottom margin.
            Document document = new Document(PageSize.B6, 10, 10, 0, 0);
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile.getAbsolutePath()));

            document.open();

            Paragraph Paragraph;

            // One Font is reused for every styled line; each styled branch resets style or size
            // after adding its paragraph so later lines do not inherit it.
            Font font = new Font();

            //Dividir el texto por lineas

            String Lineas[] = TextoPDF.split("xcutx");

            // Next entry to take from imagenes; it advances only when an image is actually built.
            int index = 0;

            for (int i = 0; i < Lineas.length; i++) {
                if (Lineas[i].contains("xImagex")) {
                    Image imageContent = null;
                    byte[] bytes = null;

                    // scaleToFit keeps the aspect ratio while fitting the image inside a 120 by
                    // 120 point box.
                    try {
                        if (!imagenes.isEmpty()) {
                            bytes = imagenes.get(index);
                            imageContent = Image.getInstance(bytes);
                            imageContent.setAlignment(Image.MIDDLE);
                            imageContent.scaleToFit(120, 120);
                            index++;
                        }

                        document.add(imageContent);
                        continue;
                    } catch (Exception ex) {
                        // On failure the line is handled as text below
                        ex.printStackTrace();
                    }
                }

                // Bold without size: the tag is removed, the paragraph uses the bold font, and the
                // style goes back to NORMAL afterwards.
                if (Lineas[i].contains("xboldx") && !Lineas[i].contains("xFontSizex")) {
                    Lineas[i] = Lineas[i].replace("xboldx", "");

                    font.setStyle("bold");

                    Lineas[i] = setLineAlignment(Lineas[i]);

                    Paragraph = new Paragraph(Lineas[i], font);

                    Paragraph.setAlignment(this.TextAlign);

                    document.add(Paragraph);

                    font.setStyle(Font.NORMAL);
                } else if (Lineas[i].contains("xboldx") && Lineas[i].contains("xFontSizex")) {
                    Lineas[i] = Lineas[i].replace("xboldx", "");

                    Lineas[i] = Lineas[i].replace("xFontSizex","");

                    Lineas[i] = setLineAlignment(Lineas[i]);

                    // After the tags are stripped, "num12numTotal" splits into "", "12" and
                    // "Total": the size, then the text, which may itself contain "num".
                    String[] txtFont = Lineas[i].split("num", 3);

                    // A size that is not a number throws NumberFormatException, which the
                    // IOException and DocumentException handlers do not catch, so it leaves Crear.
                    this.FontSize = Integer.parseInt(txtFont[1]);

                    font.setStyle("bold");

                    font.setSize(this.FontSize);

                    Paragraph = new Paragraph(txtFont[2], font);

                    Paragraph.setAlignment(this.TextAlign);

                    document.add(Paragraph);

                    // Style and size are both reset because this branch changed both.
                    font.setStyle(Font.UNDEFINED);

                    font.setSize(Font.UNDEFINED);
                } else if (!Lineas[i].contains("xboldx") && Lineas[i].contains("xFontSizex")) {
                    Lineas[i] = Lineas[i].replace("xFontSizex","");

                    Lineas[i] = setLineAlignment(Lineas[i]);

                    String[] txtFont = Lineas[i].split("num", 3);

                    this.FontSize = Integer.parseInt(txtFont[1]);

                    font.setSize(this.FontSize);

                    Paragraph = new Paragraph(txtFont[2], font);

                    Paragraph.setAlignment(this.TextAlign);

                    document.add(Paragraph);

                    font.setSize(Font.UNDEFINED);
                } else {
                    // Plain lines use iText's default font rather than the shared one.
                    Lineas[i] = setLineAlignment(Lineas[i]);

                    Paragraph = new Paragraph(Lineas[i]);

                    Paragraph.setAlignment(this.TextAlign);

                    document.add(Paragraph);
                }
            }

            // Closing finishes writing the PDF; true is returned only after this.
            document.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (DocumentException dex) {
            dex.printStackTrace();
            return false;
        }
    }

    public void SendEmail(Context context, String title) throws IOException {
        Intent intent;

        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.quanetec.prestamistapp", new File(Environment.getExternalStorageDirectory() + "/external_sd/" + NombreArchivo + ".pdf")));
            context.startActivity(Intent.createChooser(intent, title));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/external_sd/" + NombreArchivo + ".pdf")));
            context.startActivity(Intent.createChooser(intent, title));
        }
    }

    //Establecer el alineamiento del texto
    private String setLineAlignment(String line) {
        // Checks the tags in this fixed order and removes the first one found; a line without any
        // tag resets TextAlign to left, so alignment never carries over between lines.
        if (line.contains("xLEFTx")) {
            line = line.replace("xLEFTx", "");
            TextAlign = Element.ALIGN_LEFT;
        } else if (line.contains("xCENTERx")) {
            line = line.replace("xCENTERx", "");
            TextAlign = Element.ALIGN_CENTER;
        } else if (line.contains("xRIGHTx")) {
            line = line.replace("xRIGHTx", "");
            TextAlign = Element.ALIGN_RIGHT;
        } else if (line.contains("xJUSTIFIEDx")) {
            line = line.replace("xJUSTIFIEDx", "");
            TextAlign = Element.ALIGN_JUSTIFIED;
        } else {
            TextAlign = Element.ALIGN_LEFT;
        }

        return line;
    }
}
