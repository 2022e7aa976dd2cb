/*
 * Checks the Cordova argument array [text, ip, port] and sends the text to a printer over a plain
 * TCP socket. imprimir rejects an empty text or an empty ip with codes 2 and 3 and then hands off
 * to ejecutaImprimir. That method does the network work on the Cordova thread pool and replies
 * with code 0 on success or code 1 on any failure. JSON parsing exceptions are rethrown to the
 * caller, which turns them into a CODE 1 reply.
 */
package com.priretra.Tcp_impresoras;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerPrinter {
    public String TAG = "ManagerPrinter";
    public CordovaInterface mcordova = null;
    public JSONObject jsonResult = null;
    public LibMensajes libMensajes = null;

    public ManagerPrinter(CordovaInterface pcordova) {
        libMensajes = new LibMensajes();
        mcordova = pcordova;
    }

    public void ejecutaImprimir(final CallbackContext callbackContext, final Integer puerto, final String ip, final String cadena) {
        try{
            // Runs off the calling thread so execute returns at once, and the reply reaches
            // JavaScript later through callbackContext.
            mcordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // The constructor connects at once, so an unknown host or a refused port
                        // throws here and ends as code 1.
                        Socket socket = new Socket(ip, puerto);
                        PrintWriter printWriter = new PrintWriter(socket.getOutputStream());
                        byte[] bytesCadena = cadena.getBytes();
                        String texto = new String(bytesCadena, "UTF-8");
                        printWriter.print(texto);
                        // Closing the writer flushes the buffered text into the socket before the
                        // socket itself is closed.
                        printWriter.close();
                        socket.close();
                        if (printWriter.checkError()) {
                            throw new IOException("Write failed");
                        }
                        libMensajes.mensajeSuccess(0, callbackContext);
                    } catch (Exception e) {
                        // Every failure in the block, whether connect, write or encoding, gives
                        // the same code 1 reply, and the exception detail is dropped.
                        libMensajes.mensajeError(1, callbackContext);
                    }
                }
            });
        }catch (Exception e) {
            throw e;
        }

    }

    public void imprimir(CallbackContext callbackContext, JSONArray datos) throws Exception {
        try{
            // getString throws JSONException if index 0 is missing, and that exception propagates
            // rather than giving code 2.
            String cadena = datos.getString(0);
            if (cadena.equals("")){
                libMensajes.mensajeError(2, callbackContext);
                return;
            }

            String ip = datos.getString(1);
            if (ip.equals("")){
                libMensajes.mensajeError(3, callbackContext);
                return;
            }

            // org.json getInt also accepts a numeric string such as "9100", while a non-numeric
            // value throws JSONException instead of giving code 4.
            Integer puerto = datos.getInt(2);
            if (puerto == null){
                libMensajes.mensajeError(4, callbackContext);
                return;
            }

            ejecutaImprimir(callbackContext, puerto, ip,cadena);
        }
        catch (JSONException e){
            throw e;
        }catch (Exception e){
            throw e;
        }
    }
}
