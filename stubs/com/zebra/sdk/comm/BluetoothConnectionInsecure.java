// Stand-in for the Bluetooth printer SDK's insecure connection, which no registry here serves.
// No printer is reachable here: what is written goes to a file named after the printer's address
// in the system temp folder, appended to on each connection, so a run can read what it got.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BluetoothConnectionInsecure implements Connection {
    private final String macAddress;
    private OutputStream printer;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws Exception {
        printer = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), macAddress), true);
    }

    @Override
    public void write(byte[] data) throws Exception {
        printer.write(data);
        printer.flush();
    }

    @Override
    public void close() throws Exception {
        if (printer != null) printer.close();
        printer = null;
    }
}
