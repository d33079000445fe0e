/*
 * Shows one payment record, held as a JSONObject, in a dialog with three actions: print it over
 * Bluetooth, share it as an emailed PDF receipt, or choose a printer. The constructor keeps the
 * record, and show refuses to open without one. onCreate builds the layout, then Init copies four
 * record fields into labels. onClick dispatches by button id. Printing looks up the saved printer,
 * falls back to DialogSelectPrint when none is stored, and hands the record to PrinterManager on a
 * worker thread. Sharing checks storage permission before shared builds the PDF.
 */
package com.quanetec.prestamistapp.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Element;
import com.quanetec.prestamistapp.R;
import com.quanetec.prestamistapp.model.PrinterDevice;
import com.quanetec.prestamistapp.utils.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogPrint extends Dialog implements View.OnClickListener {
    Activity context;
    JSONObject data ;
    TextView tvCliente,tvCuota,tvMonto,tvFecha;
    /**
     * The activity becomes the owner used later for runOnUiThread, permission requests and the
     * printer dialog; a null record only raises a toast here, and the show override keeps the
     * dialog from opening.
     */
    public DialogPrint(@NonNull Activity context,JSONObject jsonObject) throws JSONException {
        super(context);
        this.context = context;
        this.setOwnerActivity(this.context);

        data = jsonObject;
        if(data==null)
        {
            Toast.makeText(this.getContext(), "No se contraron datos para cargar.", Toast.LENGTH_SHORT).show();
            this.dismiss();
        }
    }

    @Override
    public void show() {
        // Without a record only the message above is shown: Init needs the data.
        if (data != null) super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because Android rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_print);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Init();
    }
    /**
     * Reads NombreCliente, Concepto, TotalPago and PagFecha; a missing key throws JSONException,
     * which is only logged, so that label and every later one keep their layout text.
     */
    void Init() {
        this.setCancelable(true);

        try {

            findViewById(R.id.btnShared).setOnClickListener(this);
            findViewById(R.id.btnImprimir).setOnClickListener(this);
            findViewById(R.id.btnConfig).setOnClickListener(this);

            tvCliente = findViewById(R.id.tvCliente);
            tvCliente.setText("Cliente: "+data.getString("NombreCliente"));

            tvCuota = findViewById(R.id.tvCuota);
            tvCuota.setText("Concepto: "+ data.getString("Concepto"));

            tvMonto = findViewById(R.id.tvMonto);
            // "$%,.2f" groups thousands and keeps two decimals, so a TotalPago of 1234.5 shows as
            // "$1,234.50" under a locale using commas and points.
            tvMonto.setText("Monto: "+ String.format("$%,.2f", data.getDouble("TotalPago")));

            tvFecha = findViewById(R.id.tvFecha);
            tvFecha.setText("Fecha: "+ Functions.StringToDate(data.getString("PagFecha").substring(0,10)));

        } catch (JSONException ex) {
            Log.e("Dialog",ex.getMessage());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnImprimir: {
                // Any discovery in progress is cancelled, and a fresh one starts only if Bluetooth
                // is already on; otherwise encenderBluetooth is asked to turn it on, and either
                // way the flow continues to the printer lookup.
                BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (myBluetoothAdapter.isDiscovering()) {
                    myBluetoothAdapter.cancelDiscovery();
                }

                if(!myBluetoothAdapter.isEnabled()) {
                    Functions.encenderBluetooth(getOwnerActivity());
                } else {
                    myBluetoothAdapter.startDiscovery();
                }
                // A null result means no printer has been saved, so the selection dialog opens
                // instead and nothing is printed.
                final PrinterDevice printer = new PreferenceManipulator().getPrinterInPreference(getContext());
                if(printer==null)
                {
                   showDialogConfigPrinter();
                    return;
                }
                // Printing runs off the UI thread. Any failure is posted back to the UI thread for
                // the alert.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            PrinterManager manager = new PrinterManager(printer);
                            manager.ImprimirFormato1(data);
                        }catch (final Exception ex)
                        {

                                ex.printStackTrace();
                                getOwnerActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.showErrorAlert(ex.getMessage(), getOwnerActivity());
                                    }
                                });

                        }
                    }
                });
                t.start();
                break;
            }
            case R.id.btnShared:
                // Without write permission, read and write are requested with code 0 and the tap
                // ends there; nothing here resumes sharing after the grant, so the user must tap
                // share again.
                if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.getOwnerActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    shared(data);
                }
                break;
            case R.id.btnConfig:
                showDialogConfigPrinter();
                break;
        }
    }

    /**
     * Fills a PDF named PrestamistAPP_Voucher line by line from the record, then emails it. bold
     * and Justification are switched around single DrawText calls and reset right after, so later
     * lines return to plain left-aligned text.
     */
    private void shared(JSONObject data){
        try {
            PDF pdf = new PDF("PrestamistAPP_Voucher");

            pdf.DrawText();
            pdf.bold = true;
            pdf.DrawText(data.getString("NombreEmpresa"));
            pdf.bold = false;
            pdf.DrawText(data.getString("DireccionEmpresa"));
            pdf.DrawText("Tel: "+data.getString("TelefonoEmpresa") + " / "+data.getString("Telefono2Empresa"));
            pdf.DrawText();
            pdf.bold = true;
            pdf.Justification = Element.ALIGN_CENTER;
            pdf.DrawText("R E C I B O   D E   P A G O");
            pdf.Justification = Element.ALIGN_LEFT;
            pdf.bold = false;
            pdf.DrawText();
            // Joins PreId and PagId with a hyphen, e.g. 12 and 5 give "RECIBO NO.: 12-5".
            pdf.DrawText("RECIBO NO.: " + data.getString("PreId")+ "-"+data.getString("PagId"));
            pdf.DrawText("FECHA: " + Functions.StringToDate(data.getString("PagFecha")));
            pdf.DrawText();
            pdf.DrawText("RECIBIMOS DE: "+data.getString("NombreCliente").toUpperCase());
            pdf.DrawText("LA SUMA DE: " + String.format("$%,.2f", data.getDouble("TotalPago")));
            pdf.DrawText();
            pdf.DrawText("POR CONCEPTO DE: " + data.getString("Concepto"));
            pdf.DrawText("-----------------------------------------------------------------------------------");
            pdf.DrawText("FORMA DE PAGO: "+ data.getString("FormaPago").toUpperCase());
            // The following five amounts print only when their key exists, while the keys read
            // above are required; a missing required key throws into the catch below before Crear
            // is reached.
            if(data.has("PagCapital"))
                pdf.DrawText("CAPITAL PAGADO: " + String.format("$%,.2f", data.getDouble("PagCapital")));
            if(data.has("PagInteres"))
                pdf.DrawText("INTERES PAGADO: " + String.format("$%,.2f", data.getDouble("PagInteres")));
            if(data.has("PagMora"))
                pdf.DrawText("MORA / CARGOS: " + String.format("$%,.2f", data.getDouble("PagMora")));
            if(data.has("CapitalPendiente"))
                pdf.DrawText("CAPITAL PENDIENTE: " + String.format("$%,.2f", data.getDouble("CapitalPendiente")));

            if(data.has("BalancePendiente"))
                pdf.DrawText("BALANCE PENDIENTE: " + String.format("$%,.2f", data.getDouble("BalancePendiente")));

            pdf.DrawText();
            pdf.DrawText();
            pdf.Justification = Element.ALIGN_CENTER;
            pdf.DrawText("___________________________________");
            pdf.DrawText("FIRMA RESPONSABLE");
            pdf.Justification = Element.ALIGN_LEFT;
            pdf.DrawText();
            pdf.DrawText("www.recibos.example");
            // The email goes out only when Crear returns true; a false result ends silently.
            boolean ok=pdf.Crear();
            if(ok) {
                // The subject joins NumeroCuota and TotalCuotas with a slash, e.g. 3 and 12 give
                // "Recibo Pago Cuota 3/12".
                pdf.SendEmail(context, "Recibo Pago Cuota "+ data.getString("NumeroCuota")+"/"+data.getString("TotalCuotas"));
            }
        } catch (Exception ex) {
            // Any failure, from a missing JSON key to an error inside PDF or SendEmail, ends in
            // this alert with the exception message after "Error ".
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage("Error " + ex.getMessage());
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Opens a new selection dialog on the owner activity on every call. Both the config button and
     * a print attempt with no saved printer use it.
     */
    private void showDialogConfigPrinter(){
        new DialogSelectPrint(this.getOwnerActivity()).show();
    }
}
