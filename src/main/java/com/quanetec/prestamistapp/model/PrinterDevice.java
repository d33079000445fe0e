package com.quanetec.prestamistapp.model;

import com.quanetec.prestamistapp.enums.PrinterType;

/**
 * A Bluetooth printer: its name, MAC address and type. Two devices with the same MAC address are
 * the same printer, and a list row shows its name.
 */
public class PrinterDevice {
    private String name;
    private String macAddress;
    private PrinterType type;

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public PrinterType getType() {
        return type;
    }

    public void setType(PrinterType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PrinterDevice)) return false;
        String other = ((PrinterDevice) obj).macAddress;
        return macAddress == null ? other == null : macAddress.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
