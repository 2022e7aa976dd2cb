/*
 * Cordova plugin that maps five action names onto calls to one ecLineActivity instance, passing
 * the application context and the callback. Each private wrapper catches Exception first and then
 * any other Throwable, and turns either one into a JSON error reply {"CODE": 1, "MSG": text}.
 * execute must set cContext before a wrapper runs, because every wrapper passes it on.
 */
package com.priretra.ecLine;

import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class ecLine extends CordovaPlugin {
    public Context cContext = null;
    /**
     * Created once with the plugin and shared by all actions, so any state it keeps persists
     * between calls.
     */
    private ecLineActivity ecLineActividad = new ecLineActivity();
    /**
     * Replaced on each error reply, so it only holds the last error sent.
     */
    private JSONObject jsonResultError = new JSONObject();

    private void abrirCajonPin2(CallbackContext callbackContext) {
        try {
            ecLineActividad.cashOpenPin2(callbackContext, cContext);
        } catch (Exception e) {
            mensajeExceptionError(e, callbackContext);
        } catch (Throwable th) {
            mensajeExceptionError(th, callbackContext);
        }
    }

    private void abrirCajonPin5(CallbackContext callbackContext) {
        try {
            ecLineActividad.cashOpenPin5(callbackContext, cContext);
        } catch (Exception e) {
            mensajeExceptionError(e, callbackContext);
        } catch (Throwable th) {
            mensajeExceptionError(th, callbackContext);
        }
    }

    private void cortar(CallbackContext callbackContext) {
        try {
            ecLineActividad.cortar(callbackContext, cContext);
        } catch (Exception e) {
            mensajeExceptionError(e, callbackContext);
        } catch (Throwable th) {
            mensajeExceptionError(th, callbackContext);
        }
    }

    private void imprimir(CallbackContext callbackContext, JSONArray jSONArray) {
        try {
            ecLineActividad.imprimir(callbackContext, cContext, jSONArray);
        } catch (Exception e) {
            mensajeExceptionError(e, callbackContext);
        } catch (Throwable th) {
            mensajeExceptionError(th, callbackContext);
        }
    }

    private void inicializar(CallbackContext callbackContext) {
        try {
            ecLineActividad.inicializar(callbackContext, cContext);
        } catch (Exception e) {
            mensajeExceptionError(e, callbackContext);
        } catch (Throwable th) {
            mensajeExceptionError(th, callbackContext);
        }
    }

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) {
        // Refreshed on every call before dispatch, so the wrappers never pass the initial null.
        cContext=this.cordova.getActivity().getApplicationContext();
        if (action.equals("inicializar")) {
            inicializar(callbackContext );
            return true;
        } else if (action.equals("imprimir")) {
            // Only imprimir forwards the JavaScript arguments; the other actions ignore data.
            imprimir(callbackContext,data);
            return true;
        } else if (action.equals("abrirCajonPin2")) {
            abrirCajonPin2(callbackContext );
            return true;
        } else if (action.equals("abrirCajonPin5")) {
            abrirCajonPin5(callbackContext );
            return true;
        } else if (!action.equals("cortar")) {
            return false;
        } else {
            cortar(callbackContext );
            return true;
        }
    }

    /**
     * Chosen for Exception catches by compile-time overload resolution; the Throwable overload
     * below builds the identical reply.
     */
    public void mensajeExceptionError(Exception exc, CallbackContext callbackContext) {
        try {
            this.jsonResultError = new JSONObject();
            String mensaje = exc.toString();
            this.jsonResultError.put("CODE", 1);
            this.jsonResultError.put("MSG", mensaje);
            callbackContext.error(this.jsonResultError);
        } catch (Exception e) {
            // If building or sending the reply fails, the failure is only logged and the callback
            // is left unanswered.
            Log.d("Error", "Error: " + e.toString());
        }
    }

    public void mensajeExceptionError(Throwable th, CallbackContext callbackContext) {
        try {
            this.jsonResultError = new JSONObject();
            String mensaje = th.toString();
            this.jsonResultError.put("CODE", 1);
            this.jsonResultError.put("MSG", mensaje);
            callbackContext.error(this.jsonResultError);
        } catch (Exception e) {
            Log.d("Error", "Error: " + e.toString());
        }
    }
}
