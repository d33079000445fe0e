/*
 * Tells the activity whether the print button should be visible.
 */
package com.quanetec.prestamistapp.ui;

interface OnShowButtonPrint {
    void ShowButtonPrint(boolean value);
}
