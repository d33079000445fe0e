/*
 * Saves and reads the chosen printer's MAC address and type, each in its own private
 * SharedPreferences file under a key of the same name. getPrinterInPreference rebuilds a
 * PrinterDevice from them; the address is null if none was saved, and any stored type other than
 * "CPCL" (case-insensitive), including none, yields ESCPOS.
 */
package com.quanetec.prestamistapp.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanetec.prestamistapp.enums.PrinterType;
import com.quanetec.prestamistapp.model.PrinterDevice;

public class PreferenceManipulator {
    public PrinterDevice getPrinterInPreference(Context ctx) {
        SharedPreferences getPrefs = ctx.getSharedPreferences("MACAddress", Context.MODE_PRIVATE);
        SharedPreferences getTypePrefs = ctx.getSharedPreferences("PrinterType", Context.MODE_PRIVATE);

        if (getPrefs == null || getTypePrefs == null) return null;

        PrinterDevice device = new PrinterDevice();

        device.setMacAddress(getPrefs.getString("MACAddress", null) );
        device.setType( getTypePrefs.getString("PrinterType","").equalsIgnoreCase("CPCL") ? PrinterType.CPCL : PrinterType.ESCPOS);

        return device;
    }

    /**
     * Stores the type as printerType.getName(), which the reader compares with "CPCL".
     */
    public void saveMacAddressPreference(Context ctx, String mac, PrinterType printerType) {
        SharedPreferences.Editor addPrefs = ctx.getSharedPreferences("MACAddress", Context.MODE_PRIVATE).edit();
        addPrefs.putString("MACAddress", mac);
        addPrefs.apply();
        addPrefs.commit();

        SharedPreferences.Editor typePrefs = ctx.getSharedPreferences("PrinterType", Context.MODE_PRIVATE).edit();
        typePrefs.putString("PrinterType", printerType.getName());
        typePrefs.apply();
        typePrefs.commit();
    }
}
