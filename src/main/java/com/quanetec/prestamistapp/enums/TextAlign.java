/*
 * Three horizontal text alignments, each keeping a string copy of its constant name.
 */
package com.quanetec.prestamistapp.enums;

public enum TextAlign {
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT");

    private String name;

    TextAlign(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
