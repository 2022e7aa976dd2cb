/*
 * Bridges a Cordova plugin to Epson ePOS2 printers, covering device discovery, printing text and
 * checking a printer's connection. ListaImpresoras stores the plugin callback and the chosen port
 * type, then starts discovery with eDispositivoEncontrado as the listener. That listener streams
 * each found device back through the same callback and tags it with typePort. Imprimir keeps one
 * DocumentoEpson in FDocImpresion and reuses it while the port name and model stay the same.
 * Discovery keeps running until DetenerBusquedaEpson is called.
 */
package com.priretra.Impresora;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGEpson {
    CordovaInterface mCordova = null;
    private android.content.Context oContexto = null;
    /**
     * Callback that receives every discovery result; it is set only by the first ListaImpresoras
     * call and kept afterwards.
     */
    CallbackContext FoRespuestaPlugin = null;
    private Activity FCordovaActividad = null;

    /**
     * Document cached between Imprimir calls; it is replaced when the port name or resolved model
     * differs from the cached one.
     */
    private DocumentoEpson FDocImpresion = null;
    public RGEpson(Context context,Activity oActivida,CordovaInterface cordova){

        FCordovaActividad = oActivida;
        oContexto = context;
        mCordova = cordova;
    }
    /**
     * Port type chosen by the latest ListaImpresoras call (0 when the requested code is not 1, 2
     * or 3); it is copied into the portType field of each reported device.
     */
    public int typePort = 0;

    /**
     * Envía al CallbackContext del plugin los datos de cada nuevo
     * dispositivo encontrado
     */
    public DiscoveryListener eDispositivoEncontrado = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // Builds and sends each result on a Cordova pool thread rather than on the discovery
            // callback thread.
            mCordova.getThreadPool().execute(new Runnable() {
                public synchronized void run() {
                    // Without a stored callback, a found device is dropped and nothing is sent.
                    if (FoRespuestaPlugin != null) {
                        JSONObject objJSon = new JSONObject();
                        JSONArray arrMjs = new JSONArray();
                        // Preset error result, sent unchanged if building the JSON fails.
                        PluginResult oResult = new PluginResult(PluginResult.Status.ERROR, "Error al devolver Datos de la impresora");
                        try {
                            objJSon.put("name", deviceInfo.getDeviceName());
                            objJSon.put("id", deviceInfo.getBdAddress());
                            objJSon.put("Marca","EPSON");
                            objJSon.put("address", deviceInfo.getTarget());
                            objJSon.put("type",deviceInfo.getDeviceType());
                            objJSon.put("macAddress",deviceInfo.getMacAddress());
                            objJSon.put("portType",typePort);
                            // Each result is an array holding exactly one device object.
                            arrMjs.put(objJSon);
                            oResult = new PluginResult(PluginResult.Status.OK, arrMjs);
                            // Keeping the callback lets every later device reuse the same
                            // JavaScript callback; without it the first result would close it.
                            oResult.setKeepCallback(true);

                            FoRespuestaPlugin.sendPluginResult(oResult);
                        } catch (JSONException e) {
                            // Errors also keep the callback open, so further devices can still be
                            // reported.
                            oResult.setKeepCallback(true);
                            FoRespuestaPlugin.sendPluginResult(oResult);
                        } catch (Exception ex) {
                            oResult.setKeepCallback(true);
                            FoRespuestaPlugin.sendPluginResult(oResult);
                        }
                    }
                }
            });
        }
    };
    /**
     * Stops the discovery started by ListaImpresoras; exceptions from Discovery.stop reach the
     * caller unchanged.
     */
    public void DetenerBusquedaEpson() throws Epos2Exception,Exception{
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }

    }

    public String Imprimir(String strPuertoNombre,String strModelo,String stTexto,String strTipoLetra,int numTamanioLetra,String strPaperWidth,String strCortar)
            throws Epos2Exception,Exception {
        String strMensaje = "";
        try {
            // Model names the Epson table does not know resolve to NONE or lower and stop the
            // print before any document is created or reused.
            int numIDModelo = ModelCapabilityEpson.getModel(strModelo);
            if (numIDModelo <= ModelCapabilityEpson.NONE) {
                throw new Exception("No se reconoce el modelo de la impresora");
            }
            // Appending a literal backslash-n and then replacing every two-character backslash-n
            // with a real newline turns escaped line breaks into real ones and guarantees a
            // trailing newline; for example the characters A, backslash, n, B become A, newline,
            // B, newline.
            strMensaje = (stTexto + "\\n").replace("\\n", "\n");
            // Reset instance
            if (FDocImpresion == null ||!TextUtils.equals(strPuertoNombre, FDocImpresion.getFstrPuertoNombre()) || numIDModelo != FDocImpresion.getNumModelo()) {
                    FDocImpresion = new DocumentoEpson(strPuertoNombre,numIDModelo,oContexto,FCordovaActividad);
            }
            // A connection state of 1 on the cached document is reported as a busy printer, and
            // nothing is queued.
            if (FDocImpresion.getEstadoConexion().getConnection() == 1) throw new Exception("Impresora Ocupada");
            // Font, text and the optional cut are added in this order before Imprimir sends the
            // job.
            FDocImpresion.AgregarTipoFuente(strTipoLetra);
            FDocImpresion.AgregarTexto(strMensaje);
            // The cut is requested only when strCortar reads TRUE in any letter case; strCortar
            // must not be null.
            if (strCortar.toUpperCase().equals("TRUE"))
                FDocImpresion.AgregarCortarpapel();
            FDocImpresion.Imprimir();
            // The returned text only reports that printing was started, not that it finished.
            strMensaje = "Impresión iniciada";
        } catch (Epos2Exception e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        return strMensaje;
    }
    public void ListaImpresoras(CallbackContext Respuesta,int numTipoPuerto) throws Epos2Exception,Exception{
        try {
            // Only the first callback is stored; a later call with a different callback still
            // reports through the first one.
            if (FoRespuestaPlugin==null) FoRespuestaPlugin = Respuesta;
            typePort = 0;
            // Codes 1, 2 and 3 select TCP, Bluetooth and USB; any other code leaves typePort at 0.
            switch (numTipoPuerto) {
                case 1:
                    typePort = Discovery.PORTTYPE_TCP;
                    break;
                case 2:
                    typePort = Discovery.PORTTYPE_BLUETOOTH;
                    break;
                case 3:
                    typePort = Discovery.PORTTYPE_USB;
                    break;
            }
            FilterOption mFilterOption = new FilterOption();
            mFilterOption.setPortType(typePort);
            // Broadcast target used for network discovery; the zero values below are passed to the
            // ePOS2 filter as given.
            mFilterOption.setBroadcast("255.255.255.255");
            mFilterOption.setDeviceModel(0);
            mFilterOption.setDeviceType(0);
            mFilterOption.setEpsonFilter(0);
            // Returns once discovery has started; devices arrive later through
            // eDispositivoEncontrado until DetenerBusquedaEpson is called.
            Discovery.start(oContexto, mFilterOption, eDispositivoEncontrado);
        } catch (Epos2Exception e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }
    public String[][] Modelos(){
        return ModelCapabilityEpson.ModelosBluethooth;
    }
    public String VerificaConexion(String strNombrePuerto,String strModelo) throws Epos2Exception,Exception {
        try {
            int numIDModelo = ModelCapabilityEpson.getModel(strModelo);
            if (numIDModelo <= ModelCapabilityEpson.NONE) {
                throw new Exception("No se reconoce el modelo de la impresora");
            }
            // A fresh document is built here and FDocImpresion is left untouched, so checking a
            // connection never replaces the cached print document.
            DocumentoEpson FMiConexion = new DocumentoEpson(strNombrePuerto,numIDModelo,oContexto,FCordovaActividad);
            return FMiConexion.VerificaConexion();
        } catch (Epos2Exception e) {
            throw e;
        }
         catch (Exception e) {
            throw e;
        }

    }
}
