/*
 * The two printer protocols, CPCL and ESCPOS, each keep a string copy of their name.
 */
package com.quanetec.prestamistapp.enums;

public enum PrinterType {
    CPCL("CPCL"),ESCPOS("ESCPOS");
    private String name;

    PrinterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
