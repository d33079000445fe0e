/*
 * Static helpers used by the Bluetooth code and the screens. They cover an error dialog, checking
 * and requesting Bluetooth plus coarse location permissions, prompting to switch Bluetooth on,
 * writing an HTML file to a PDF, and reformatting date strings.
 */
package com.quanetec.prestamistapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class Functions {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Functions(){

    }

    public static void showErrorAlert(String msg, Context activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Error");
        alert.setMessage(msg);
        // A null listener means the button only dismisses the dialog.
        alert.setPositiveButton("Aceptar", null);
        alert.show();
    }

    @SuppressLint("NewApi")
    public static void handleAppPermission(Activity activity){
        // The request fires if either BLUETOOTH or ACCESS_COARSE_LOCATION is missing, and then
        // asks for all three permissions, including BLUETOOTH_ADMIN, which is not checked. Request
        // code 157 identifies it in onRequestPermissionsResult.
        boolean bluetoothPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        boolean locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String[] permis = {
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        if(!bluetoothPermission || !locationPermission) {
            ActivityCompat.requestPermissions(activity, permis, 157);
        }
    }
    /**
     * Makes the same two checks as handleAppPermission, so true here means that method would
     * request nothing.
     */
    public static boolean hasPermissionForBluetooth(Context activity){
        boolean bluetoothPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        boolean locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return bluetoothPermission && locationPermission ;
    }
    public static void encenderBluetooth(Activity activity){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null){
            if(!mBluetoothAdapter.isEnabled()){
                // Request code 564 identifies this prompt's result in onActivityResult. When there
                // is no adapter, or Bluetooth is already on, nothing is shown.
                Intent turnBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(turnBluetooth,564);
            }
        }
    }

    /**
     * Builds an A4 document. The writer is bound before open() so that content goes to archivopdf,
     * HTMLWorker turns the HTML file's markup into document elements, and close() finishes the
     * PDF.
     */
    public void html2pdf(File archivohtm, File archivopdf) throws IOException {
        try{
            FileOutputStream os  = new FileOutputStream(archivopdf);
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document,os);
            document.open();
            HTMLWorker htmlWorker = new HTMLWorker(document);
            htmlWorker.parse(new FileReader(archivohtm));
            document.close();
        }catch (Exception exception) {

        }
    }

    /**
     * Reparses the text with the first pattern and formats it with the second. Any parse failure,
     * including null input, returns "-".
     */
    public static String StringToDate(String fecha) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/mm/yyyy");
            return sdf2.format(sdf.parse(fecha));
        } catch (Exception e) {
            return "-";
        }
    }
}
