// Stand-in for the Bluetooth printer SDK's connection type, which no registry here serves: only
// the members that PrinterManager calls.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws Exception;

    void write(byte[] data) throws Exception;

    void close() throws Exception;
}
