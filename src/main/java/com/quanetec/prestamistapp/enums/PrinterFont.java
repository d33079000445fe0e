/*
 * Pairs each printer text style with two string codes, a font name and a font size, which callers
 * read through the getters.
 */
package com.quanetec.prestamistapp.enums;

public enum PrinterFont {
    TITLE("7","1"),
    BODY("7","0"),
    FOOTER("0","0");

    private String fontName;
    private String fontSize;

    PrinterFont(String fontName,String fontSize){
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontSize() {
        return fontSize;
    }
}
