/*
 * Cordova plugin entry point that handles only the "imprimir" action, passing its arguments to a
 * new ManagerPrinter. Returning false for any other action lets Cordova report it as an invalid
 * action.
 */
package com.priretra.Tcp_impresoras;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class Tcp_impresoras extends CordovaPlugin {
    private static String TAG="Tcp_impresoras";
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        switch (action){
            case "imprimir":
                imprimir(callbackContext, data );
                return true;
            default:
                return false;
        }
    }

    public void imprimir(CallbackContext callbackContext, JSONArray data) {
        try {
            ManagerPrinter managerPrinter = new ManagerPrinter(cordova);
            managerPrinter.imprimir(callbackContext, data);
        } catch (Exception e) {
            // Argument errors that ManagerPrinter rethrows are reported here with CODE 1 and the
            // exception text.
            LibMensajes libMensajes = new LibMensajes();
            libMensajes.mensajeExceptionError(e, callbackContext);
        }
    }
}
