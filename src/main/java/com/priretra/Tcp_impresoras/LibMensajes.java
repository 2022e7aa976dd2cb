/*
 * Builds small JSON replies of the form {"CODE": n, "MSG": text} and sends them to a Cordova
 * callback. Numeric codes 0 to 4 map to fixed Spanish texts in convertToInternationalMessage, and
 * any other code gets a generic unknown-error text. The callbackMensaje* methods send a
 * PluginResult with keepCallback set, so the JavaScript callback stays registered for later
 * results. The mensaje* methods use callbackContext.error or success, which finish the callback.
 * Every builder writes into the shared jsonResult field, replacing whatever the previous call left
 * there.
 */
package com.priretra.Tcp_impresoras;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class LibMensajes
{
    private static String TAG = "LibMensajes";
    /**
     * Rebuilt by every sending method, so it only ever holds the most recently sent reply.
     */
    private JSONObject jsonResult = null;

    public LibMensajes()
    {

    }

    public void callbackMensajeError(int codError, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = convertToInternationalMessage(codError);
            jsonResult.put("CODE", codError);
            jsonResult.put("MSG", mensaje);
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, jsonResult);
            // Keeping the callback lets the same CallbackContext receive further results after
            // this error.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        catch (Exception e)
        {
            // If building or sending fails, the exception text is reported instead with CODE 1,
            // through a result that does not keep the callback.
            mensajeExceptionError(e, callbackContext);
        }
    }

    public void callbackMensajeErrorManual(int codError,String mensaje, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            // The message passed by the caller is sent as MSG, whatever text the code would map
            // to.
            convertToInternationalMessage(codError);
            jsonResult.put("CODE", codError);
            jsonResult.put("MSG", mensaje);
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, jsonResult);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        catch (Exception e)
        {
            mensajeExceptionError(e, callbackContext);
        }
    }

    public void callbackMensajeSucces(int codError, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = convertToInternationalMessage(codError);
            jsonResult.put("CODE", codError);
            jsonResult.put("MSG", mensaje);
            PluginResult result = new PluginResult(PluginResult.Status.OK, jsonResult);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        catch (Exception e)
        {
            mensajeExceptionError(e, callbackContext);
        }
    }

    /**
     * For example, 3 returns "Ip no encontrada.", while 7 or -1 match no case and fall through to
     * "Error desconocido".
     */
    public String convertToInternationalMessage(int codigoMensaje)
    {
        try
        {
            switch (codigoMensaje)
            {
                case 0:
                    return "EXITO";
                case 1:
                    return "Impresora no encontrada.";
                case 2:
                    return "Texto no enconteado.";
                case 3:
                    return "Ip no encontrada.";
                case 4:
                    return "Puerto no encontrado.";
            }
            return String.format("Error desconocido", codigoMensaje);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error: " + e.toString());
            return String.format("Error desconocido", codigoMensaje);
        }
    }

    public String mensajeError(int codError)
    {
        try
        {
            // The catch below returns an empty string as MSG if the lookup throws.
            return convertToInternationalMessage(codError);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error: " + e.toString());
            return "";
        }
    }

    public void mensajeError(int codError, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = mensajeError(codError);
            jsonResult.put("CODE", codError);
            jsonResult.put("MSG", mensaje);
            // error() ends the callback, unlike callbackMensajeError; if building fails, the
            // failure is only logged and JavaScript gets no reply.
            callbackContext.error(jsonResult);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error: " + e.toString());
        }
    }

    public void mensajeExceptionError(Exception e, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = e.toString();
            // CODE 1 is also the code that convertToInternationalMessage maps to the
            // printer-not-found text, so callers can tell the two apart only by MSG.
            jsonResult.put("CODE", 1);
            jsonResult.put("MSG", mensaje);
            callbackContext.error(jsonResult);
        }
        catch (Exception e2)
        {
            Log.d("Error", "Error: " + e2.toString());
        }
    }

    public void mensajeSuccess(int codError, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = mensajeError(codError);
            jsonResult.put("CODE", codError);
            jsonResult.put("MSG", mensaje);
            callbackContext.success(jsonResult);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error: " + e.toString());
        }
    }

    /**
     * Same reply as mensajeExceptionError, for callers that catch Throwable.
     */
    public void mensajeThrowableError(Throwable e, CallbackContext callbackContext)
    {
        try
        {
            jsonResult = new JSONObject();
            String mensaje = e.toString();
            jsonResult.put("CODE", 1);
            jsonResult.put("MSG", mensaje);
            callbackContext.error(jsonResult);
        }
        catch (Exception e2)
        {
            Log.d("Error", "Error: " + e2.toString());
        }
    }
}
