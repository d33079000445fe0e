package com.quanetec.prestamistapp.ui;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quanetec.prestamistapp.impl.DialogPrint;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    Activity mContext;
    OnShowButtonPrint onShowButtonPrint;

    JavaScriptInterface(Activity c, OnShowButtonPrint onShowButtonPrint) {
        mContext = c;
        this.onShowButtonPrint = onShowButtonPrint;
    }

    //Funcion para que javascript web nos mande datos
    @JavascriptInterface
    public void sendData(String json) {
        try {
            JSONObject pago = new JSONObject(json);
            DialogPrint dlgprint = new DialogPrint(this.mContext,pago);
            dlgprint.show();
        } catch (JSONException e){
            Log.e("Imprimir Pago",e.getMessage());
        }
    }

    //Funcion para javascript web que valida que el dispositivo sea un webview compatible
    @JavascriptInterface
    public void isWebView() {}

    //Muestra u oculta el boton imprimir dependiendo si la sección de contenido así lo requiere
    @JavascriptInterface
    public void showButtonPrint(final String html) {
        // El puente corre en un hilo del WebView; el boton solo se toca en el hilo de la interfaz.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowButtonPrint.ShowButtonPrint(html.contains("android.print"));
            }
        });
    }


}
