package com.priretra.ecLine;

import android.content.Context;

import com.fenrelor.device.CashDrawer;
import com.fenrelor.device.Printer;
import com.fenrelor.device.SDK;
import com.priretra.Tcp_impresoras.LibMensajes;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Drives the terminal's printer and cash drawer through the com.fenrelor.device SDK. Each action
 * answers {"CODE":0,"MSG":"EXITO"}; whatever it throws reaches ecLine's error answer.
 */
public class ecLineActivity {
    /**
     * Pulse length, in milliseconds, of the drawer kick.
     */
    private static final int PULSO_CAJON = 100;

    private Printer printer = null;
    private CashDrawer cashDrawer = null;
    private LibMensajes libMensajes = new LibMensajes();

    /**
     * Loads the SDK from the terminal's service app and takes its printer and drawer, once.
     */
    private void abrir(Context context) {
        if (printer == null) {
            SDK.init(context);
            printer = Printer.newInstance();
            cashDrawer = CashDrawer.newInstance();
        }
    }

    public void inicializar(CallbackContext callbackContext, Context context) {
        abrir(context);
        libMensajes.mensajeSuccess(0, callbackContext);
    }

    public void imprimir(CallbackContext callbackContext, Context context, JSONArray datos) throws JSONException {
        abrir(context);
        for (int i = 0; i < datos.length(); i++) {
            printer.print(datos.getString(i));
        }
        libMensajes.mensajeSuccess(0, callbackContext);
    }

    public void cashOpenPin2(CallbackContext callbackContext, Context context) {
        abrir(context);
        cashDrawer.kickOutPin2(PULSO_CAJON);
        libMensajes.mensajeSuccess(0, callbackContext);
    }

    public void cashOpenPin5(CallbackContext callbackContext, Context context) {
        abrir(context);
        cashDrawer.kickOutPin5(PULSO_CAJON);
        libMensajes.mensajeSuccess(0, callbackContext);
    }

    public void cortar(CallbackContext callbackContext, Context context) {
        abrir(context);
        printer.cut();
        libMensajes.mensajeSuccess(0, callbackContext);
    }
}
