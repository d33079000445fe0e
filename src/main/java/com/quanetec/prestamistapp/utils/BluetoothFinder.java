/*
 * Wraps the default Bluetooth adapter to discover and bond devices, reporting results through a
 * single CallBack. startScan restarts discovery, or asks the user to turn Bluetooth on when it is
 * off. Discovery results and bond outcomes reach the CallBack only through the receiver returned
 * by getReceiver, so that receiver must be registered for those broadcasts. pairDevice reports an
 * already bonded device straight away and otherwise starts bonding, whose result arrives later as
 * a bond-state broadcast. Errors are shown as alert dialogs instead of being thrown.
 */
package com.quanetec.prestamistapp.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothFinder {

    private Activity context;
    private BluetoothAdapter btAdapter;
    private CallBack callBack;

    public BluetoothFinder(Activity c) {
        this.context = c;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, startScan and stopScan return early and isBluetoothOn returns false.
        if(btAdapter == null){
            Functions.showErrorAlert("Este dispotivo no soporta bluetooth!", c);
        }
    }

    public void startScan(){
        if(btAdapter == null) { return; }
        // Cancelling first restarts a discovery that is already running. When Bluetooth is off,
        // only the enable prompt is shown, and nothing here starts the scan once Bluetooth is
        // turned on.
        if(btAdapter.isDiscovering()) { btAdapter.cancelDiscovery(); }
        if(!btAdapter.isEnabled()) {
            Functions.encenderBluetooth(context);
        } else {
            btAdapter.startDiscovery();
        }
    }

    public void stopScan(){
        if(btAdapter == null) { return; }
        btAdapter.cancelDiscovery();
    }

    public void pairDevice(String address){
        try{
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // below shows that message in an alert.
            BluetoothDevice device = btAdapter.getRemoteDevice(address);
            if(device == null) {return;}
            pairDevice(device);
        }catch (Exception e){
            Functions.showErrorAlert(e.getMessage(), context);
        }
    }

    public void pairDevice(BluetoothDevice device){
        try{
            Set<BluetoothDevice> linkeDevices = btAdapter.getBondedDevices();

            // Addresses are compared ignoring case, so "aa:bb:cc:dd:ee:ff" matches
            // "AA:BB:CC:DD:EE:FF".
            for (BluetoothDevice d: linkeDevices) {
                if( d.getAddress().equalsIgnoreCase(device.getAddress())) {
                    if(callBack != null) {callBack.OnDevicePaired(device);}
                    return;
                }
            }

            // createBond is invoked through reflection. Its outcome arrives as
            // ACTION_BOND_STATE_CHANGED in bluetoothReceiver, not here.
            Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            m.invoke(device);

        }catch (Exception e){
            Functions.showErrorAlert(e.getMessage(), context);
        }

    }

    public boolean isBluetoothOn() {
        return (btAdapter != null && btAdapter.isEnabled());
    }

    public BroadcastReceiver getReceiver() {
        return bluetoothReceiver;
    }

    /**
     * The onReceive parameter named context shadows the activity field, so the toast and alert
     * below use the broadcast's Context.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (intent != null && intent.getAction() != null) {
                    // The device extra is read before the action is checked. Actions other than
                    // the two cases below are ignored.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String intentAction = intent.getAction();

                    switch (intentAction) {
                        case BluetoothDevice.ACTION_FOUND:
                            if(callBack != null) { callBack.OnDeviceFound(device); }
                            break;
                        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                            // BONDED reports the pairing, BONDING waits for a later broadcast, and
                            // any other state, such as returning to BOND_NONE, shows the error
                            // toast.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                if(callBack != null) { callBack.OnDevicePaired(device); }
                            } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                                // still bonding, wait for the next state change
                            } else {
                                Toast.makeText(context, "Error conectando con la impresora!", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            }catch (Exception e) {
                Functions.showErrorAlert(e.getMessage(), context);
            }
        }
    };

    /**
     * Only one callback is held: a second call replaces the first, and null stops all reports.
     */
    public void addCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    public interface CallBack{
        void OnDeviceFound(BluetoothDevice device);
        void OnDevicePaired(BluetoothDevice device);
    }
}
