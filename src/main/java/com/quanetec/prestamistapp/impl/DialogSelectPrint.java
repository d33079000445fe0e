/*
 * Lets the user pick a Bluetooth printer and its type, checks it with a test print, and saves it
 * to preferences. onCreate registers BluetoothFinder's receiver for device-found and bond-state
 * broadcasts, starts a scan, and lists named devices in a single-choice list. Accept pairs the
 * checked device. When BluetoothFinder reports the pairing, the radio choice sets the type,
 * PrinterManager prints a test on a worker thread, and success stores the MAC address and type and
 * closes the dialog. Dismissal stops the scan and unregisters the receiver. Refresh clears the
 * list and rescans.
 */
package com.quanetec.prestamistapp.impl;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quanetec.prestamistapp.R;
import com.quanetec.prestamistapp.enums.PrinterType;
import com.quanetec.prestamistapp.model.PrinterDevice;
import com.quanetec.prestamistapp.utils.BluetoothFinder;
import com.quanetec.prestamistapp.utils.Functions;

import java.util.ArrayList;

public class DialogSelectPrint extends Dialog implements View.OnClickListener{
    private RadioGroup groupTipoImpresora;
    private Handler handler;
    /**
     * itemsAdapter wraps this same list, so every add or clear must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private ArrayList<PrinterDevice> dataSource;
    private BluetoothFinder bluetoothFinder;
    ArrayAdapter<PrinterDevice> itemsAdapter ;
    ListView listView;
    public DialogSelectPrint(@NonNull Activity context) {
        super(context);
        this.setOwnerActivity(context);
        // The no-argument Handler binds to the looper of the thread running this constructor,
        // normally the UI thread; every message it gets just refreshes the list.
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                itemsAdapter.notifyDataSetChanged();
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_select_print);
        // Created before Init because both the discovery callback and the adapter use this list.
        dataSource = new ArrayList<PrinterDevice>();
        Init();
    }
    void Init() {
        groupTipoImpresora= findViewById(R.id.groupTipoImpresora);
        findViewById(R.id.btnAceptar).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        //**************************************************************************************************
        //ASOCIO LA CLASE BLUETOOTHFINDER
        bluetoothFinder= new BluetoothFinder(this.getOwnerActivity());

        //**************************************************************************************************
        // ASOCIO EL RECEPTOR DE LA CLASE BLUETOOTHFINDER
        IntentFilter filter=new IntentFilter(BluetoothDevice.ACTION_FOUND);// A BROADCAST ACTION: A Bluetooth device was found
        // Register for broadcasts when a device is discovered.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//A broadcast to know you when you are paired with some device
        // The receiver is registered on the owner activity, not the dialog, so it stays registered
        // until the dismiss listener below removes it.
        this.getOwnerActivity().registerReceiver(bluetoothFinder.getReceiver(), filter);
        //**************************************************************************************************
        //AÑADO UN CALLBACK PARA QUE SE EJECUTE CUANDO ENCUENTRE UN BLUETOOTH
        bluetoothFinder.addCallBack(new BluetoothFinder.CallBack() {
            @Override
            public void OnDeviceFound(BluetoothDevice dev) {
                // Duplicates are judged by PrinterDevice.equals through contains, and devices that
                // report no name are never listed.
                PrinterDevice printerDevice= new PrinterDevice();
                printerDevice.setName(dev.getName());
                printerDevice.setMacAddress(dev.getAddress());

                //Verificar que no se repita la impresora
               if(!dataSource.contains(printerDevice) && dev.getName()!=null) {
                    dataSource.add(printerDevice);
                    // The list refresh is posted through handler instead of calling the adapter
                    // directly.
                    handler.sendMessage(handler.obtainMessage());
                }
            }

            @Override
            public void OnDevicePaired(final BluetoothDevice dev) {
                try {
                    // A printer type must be chosen first; without one, the error is shown and no
                    // test print starts.
                    if (groupTipoImpresora.getCheckedRadioButtonId() == View.NO_ID) {
                        throw new Exception("Debes seleccionar un tipo de impresora");
                    }


                    // The test print runs off the UI thread. Only a successful testPrinter leads
                    // to saving the MAC address and type and dismissing the dialog. A failure
                    // leaves the saved preference unchanged and reports the message on the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                PrinterDevice device = new PrinterDevice();
                                device.setMacAddress(dev.getAddress());
                                device.setName(dev.getName());
                                // Any checked button other than cpcl yields ESCPOS.
                                device.setType(groupTipoImpresora.getCheckedRadioButtonId() == R.id.cpcl ? PrinterType.CPCL : PrinterType.ESCPOS);
                                PrinterManager manager = new PrinterManager(device);
                                manager.testPrinter();
                                new PreferenceManipulator().saveMacAddressPreference(getContext(), dev.getAddress(), device.getType());

                                dismiss();
                            } catch (final Exception ex) {
                                getOwnerActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.showErrorAlert(ex.getMessage(), getOwnerActivity());
                                    }
                                });
                            }
                        }
                    }).start();
                }catch (Exception ex)
                {
                    Functions.showErrorAlert(ex.getMessage(),getContext());
                }
            }
        });
        //**************************************************************************************************

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Runs on every dismissal, after a successful test or a cancel alike, so the scan
                // always stops and the receiver from Init is released.
                bluetoothFinder.stopScan();
                getOwnerActivity().unregisterReceiver(bluetoothFinder.getReceiver());
            }
        });
        // OBTENER LA LISTA DE BLUETOOTH
        bluetoothFinder.startScan();

        this.setCancelable(true);

        // The adapter shows dataSource itself, so devices added later appear once notified.
        itemsAdapter = new ArrayAdapter<PrinterDevice>(this.getContext(), android.R.layout.simple_list_item_single_choice, dataSource);
        listView = findViewById(R.id.listView);
        listView.setAdapter(itemsAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAceptar:
                // INVALID_POSITION means no row is checked, so nothing is paired.
                if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    Functions.showErrorAlert("Debes seleccionar una impresora de la lista!", getContext());
                    return;
                }
                //Connect to the device
                bluetoothFinder.pairDevice(itemsAdapter.getItem(listView.getCheckedItemPosition()).getMacAddress());

                break;
            case R.id.btnRefresh:
                // Clearing first lets devices found again be re-added, since contains would
                // otherwise reject them.
                dataSource.clear();
                itemsAdapter.notifyDataSetChanged();
                bluetoothFinder.startScan();
                break;

        }

    }
}
