/*
 * Routes Cordova JavaScript actions to Epson or Star printer helpers (RGEpson, RGStar) for listing
 * printers, listing models, checking status and printing, and also runs device checks for CPU
 * ABIs, GPS and location permissions. execute picks a handler by action name, and each handler
 * answers through the CallbackContext it was given. The brand string is upper-cased and trimmed
 * before it is compared with "EPSON" or "STAR", so " epson" also selects Epson. The permission
 * flow saves its callback in cCallbackContext so the later permission result can answer it, and
 * Epson printing reuses one RGEpson held in FRGImprimirEpson.
 */
package com.priretra.Impresora;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.epson.epos2.Epos2Exception;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Impresora extends CordovaPlugin {

    /**
     * Callback kept between a permission request and its asynchronous result. Each
     * verificaPermisos call overwrites it, so only the latest caller gets the answer.
     */
    public CallbackContext cCallbackContext = null;
    /**
     * Built on the first Epson print and reused for later prints. Listing, model, status and
     * stop-search calls each build their own RGEpson instead.
     */
    private RGEpson FRGImprimirEpson=null;
    /**
     * Argument positions depend on the action: Listar takes brand then connection type, Estado
     * takes port, brand and MAC address, and Modelos takes brand. Imprimir reads its eight strings
     * itself. Returning true only means the action was recognised; the outcome always arrives
     * later through the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The application context, not the activity, is what gets passed to the brand helpers.
        Context context = this.cordova.getActivity().getApplicationContext();
        if (action.equals("Listar")) {
            Lista(callbackContext, context, args.getString(0), args.getInt(1));
            return true;
        }
        if (action.equals("Imprimir")) {
            Imprimir(callbackContext, context, args);
            return true;
        }
        if (action.equals("Estado")) {
            Estado(callbackContext, context, args.getString(0), args.getString(1), args.getString(2));
            return true;
        }
        if (action.equals("DetenerBusquedaEpson")) {
            DetenerBusquedaEpson(callbackContext, context);
            return true;
        }
        if (action.equals("Modelos")) {
            DevuelveModelos(args.getString(0), callbackContext, context);
            return true;
        }
        if (action.equals("verificarCompatibilidad")) {
            verificarCompatibilidad(callbackContext);
            return true;
        }
        if (action.equals("verificaPermisos")) {
            verificaPermisos(callbackContext, args);
            return true;
        }
        if (action.equals("verificaGPS")) {
            verificaGPS(callbackContext);
            return true;
        }
        // Returning false makes Cordova treat the action as unknown.
        return false;
    }

    /**
     * Answers the callback saved by verificaPermisos. Any denied permission sends an error with
     * CODIGO 92. When every permission is granted and the request code is 0, it sends OK with
     * CODIGO 0.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
            int[] grantResults) throws JSONException {
        // An empty result (interrupted or dismissed request) is reported as error 92 as well.
        if (grantResults.length == 0) {
            JSONObject error = new JSONObject();
            error.put("CODIGO", 92);
            error.put("MENSAJE", "Permiso Rechazado.");
            cCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error));
            return;
        }
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                JSONObject error = new JSONObject();
                error.put("CODIGO", 92);
                error.put("MENSAJE", "Permiso Rechazado.");
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, error);
                cCallbackContext.sendPluginResult(result);
                return;
            }
        }
        // Only request code 0, the code verificaPermisos uses, produces a success reply; any other
        // code gets no reply at all.
        if (requestCode == 0) {
            JSONObject error = new JSONObject();
            error.put("CODIGO", 0);
            error.put("MENSAJE", "Permiso Aceptado.");
            PluginResult result = new PluginResult(PluginResult.Status.OK, error);
            // Keeping the callback leaves it registered on the JavaScript side after this OK
            // result.
            result.setKeepCallback(true);
            cCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * When the GPS provider is enabled, it goes straight on to the permission request, so the same
     * callback later receives the permission outcome. Otherwise it fails at once with CODIGO 95.
     */
    public void verificaGPS(CallbackContext callbackContext) {
        try {
            LocationManager manager = (LocationManager) cordova.getActivity().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                this.verificaPermisos(callbackContext, null);
            else {
                JSONObject error = new JSONObject();
                error.put("CODIGO", 95);
                error.put("MENSAJE", "GPS Apagado.");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error));
            }
        } catch (Exception e) {
            callbackContext.error("Error al verificar la compatibilidad: " + e.getMessage());
        }
    }

    /**
     * args is not read, and verificaGPS passes null for it. The callback is stored before the
     * request because the reply comes later through onRequestPermissionResult under request code
     * 0.
     */
    public void verificaPermisos(CallbackContext callbackContext, JSONArray args) {
        this.cCallbackContext = callbackContext;
        try {
            PermissionHelper.requestPermissions(this, 0,
                    new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });
        } catch (Exception e) {
            callbackContext.error("Error al verificar la compatibilidad: " + e.getMessage());
        }
    }

    /**
     * Replies with LIST, the ABIs wrapped in literal double quotes, and SUPPORTED_ABIS. SDK_INT is
     * always the string "21". For example, ABIs arm64-v8a and armeabi-v7a give LIST entries
     * "\"arm64-v8a\"" and "\"armeabi-v7a\"", with SUPPORTED_ABIS true.
     */
    public void verificarCompatibilidad(CallbackContext callbackContext) {
        try {
            JSONObject Datos = new JSONObject();
            String[] cpus = android.os.Build.SUPPORTED_ABIS;
            if (cpus != null) {
                List<String> lista = new ArrayList<String>();
                Datos.put("LIST", lista);
                // Starts as false and becomes true once any ABI equals armeabi or armeabi-v7a,
                // ignoring case.
                Datos.put("SUPPORTED_ABIS", false);
                for (String s : cpus) {
                    lista.add("\"" + s + "\"");
                    if (s.equalsIgnoreCase("armeabi") || s.equalsIgnoreCase("armeabi-v7a"))
                        Datos.put("SUPPORTED_ABIS", true);
                }
                Datos.put("LIST", lista);
            }

            Datos.put("SDK_INT", "21");
            callbackContext.success(Datos);
        } catch (Exception e) {
            callbackContext.error("Error al verificar la compatibilidad: " + e.getMessage());
        }
    }

    /**
     * The RGEpson call itself sends the result on the callback; this method sends nothing.
     */
    private void ListarEpson(CallbackContext callbackContext, Context context, int tipoconexion) throws Exception {
        RGEpson epson = new RGEpson(context, this.cordova.getActivity(), this.cordova);
        epson.ListaImpresoras(callbackContext, tipoconexion);
    }

    private void ListarStar(CallbackContext callbackContext, Context context, int tipoconexion) throws Exception {
        int i;
        JSONArray jsonarray = new JSONArray();
        RGStar star = new RGStar(context);
        List<PortInfo> list = star.Listar(tipoconexion);
        // A null or empty port list is reported as an error, and no empty array is sent.
        if (list == null || list.size() == 0) {
            callbackContext.error("No hay impresoras disponibles");
        } else {
            for (i = 0; i < list.size(); i++) {
                try {
                    // Each port becomes one entry with Marca "STAR" and an empty id. The port name
                    // fills both name and address, and portType echoes the connection type that
                    // was requested.
                    JSONObject impresora = new JSONObject();
                    impresora.put("Marca", "STAR");
                    impresora.put("id", "");
                    impresora.put("name", list.get(i).getPortName());
                    impresora.put("address", list.get(i).getPortName());
                    impresora.put("macAddress", list.get(i).getMacAddress());
                    impresora.put("model", list.get(i).getModelName());
                    impresora.put("portType", tipoconexion);
                    jsonarray.put(impresora);
                } catch (JSONException e) {
                    callbackContext.error("Error al listar: " + e.getMessage());
                }
            }
            callbackContext.success(jsonarray);
        }
    }

    /**
     * Turns rows of [code, display name] into objects; each row needs at least two entries. For
     * example, {"TM_M10","TM-m10"} becomes {"modelo":"TM_M10","nombre":"TM-m10"}. Each row is also
     * written to standard output.
     */
    private JSONArray DevuelveJsonModelos(String[][] arreglo) throws JSONException {
        int i;
        JSONArray Lista = new JSONArray();
        for (i = 0; i < arreglo.length; ++i) {
            System.out.println(arreglo[i][0].toString() + arreglo[i][1].toString());
            JSONObject impresora = new JSONObject();
            impresora.put("modelo", arreglo[i][0].toString());
            impresora.put("nombre", arreglo[i][1].toString());
            Lista.put(impresora);
        }
        return Lista;
	}

    /**
     * Any exception thrown by a brand helper is reported as "Error al listar: " plus its message.
     * A null brand also lands there, because toUpperCase throws.
     */
    public void Lista(CallbackContext callbackContext, Context context, String NombreImpresora, int tipoconexion) {
        try {

            if (NombreImpresora.toUpperCase().trim().equals("STAR"))
                this.ListarStar(callbackContext, context, tipoconexion);
            else if (NombreImpresora.toUpperCase().trim().equals("EPSON"))
                this.ListarEpson(callbackContext, context, tipoconexion);
            else
                callbackContext.error("Marca de impresora no válida");
        } catch (Exception e) {
            callbackContext.error("Error al listar: " + e.getMessage());
        }
    }

    /**
     * Same brand dispatch as Lista. Each brand helper turns its model table into JSON through
     * DevuelveJsonModelos.
     */
    public void DevuelveModelos(String nombreimpresora, CallbackContext callbackContext, Context context) {
        try {
            if (nombreimpresora.toUpperCase().trim().equals("EPSON"))
                this.DevuelveModelosEpson(callbackContext, context);
            else if (nombreimpresora.toUpperCase().trim().equals("STAR"))
                this.DevuelveModelosStar(callbackContext, context);
            else
                callbackContext.error("Marca de impresora no válida");
        } catch (Exception e) {
            callbackContext.error("Error al listar modelos: " + e.getMessage());
        }
    }

    public void DevuelveModelosEpson(CallbackContext callbackContext, Context context) throws JSONException {
        RGEpson epson = new RGEpson(context, this.cordova.getActivity(), this.cordova);
        String[][] Modelos = epson.Modelos();
        callbackContext.success(this.DevuelveJsonModelos(Modelos));
    }

    public void DevuelveModelosStar(CallbackContext callbackContext, Context context) throws JSONException {
        RGStar star = new RGStar(context);
        String[][] Modelos = star.Modelos();
        callbackContext.success(this.DevuelveJsonModelos(Modelos));
	}

    /**
     * The helper's VerificaConexion returns a message string, which is sent as success. Both catch
     * branches send the same error text.
     */
    public void Estado(CallbackContext callbackContext, Context context, String Puerto, String nombreimpresora,
            String macAddress) {
        try {
            String mensaje;
            if (nombreimpresora.toUpperCase().trim().equals("EPSON")) {
                RGEpson epson = new RGEpson(context, this.cordova.getActivity(), this.cordova);
                mensaje = epson.VerificaConexion(Puerto, macAddress);
            } else if (nombreimpresora.toUpperCase().trim().equals("STAR")) {
                RGStar star = new RGStar(context);
                mensaje = star.VerificaConexion(Puerto, macAddress);
            } else {
                callbackContext.error("Marca de impresora no válida");
                return;
            }
            callbackContext.success(mensaje);
        } catch (StarIOPortException | Epos2Exception e) {
            callbackContext.error("Error al consultar el estado:" + e.getMessage());
        } catch (Exception e) {
            callbackContext.error("Error al consultar el estado:" + e.getMessage());
        }
    }

    /**
     * args order: logo, brand, MAC address, label, language, copies, config, font; index 2 is
     * passed to the helpers as their address argument.
     */
    public void Imprimir(CallbackContext callbackContext, Context context, JSONArray args) {
        try {
            String mensaje;
            String ImpresoraLogo = args.getString(0);
            String impresora = args.getString(1).toString();
            String macAddress = args.getString(2);
            String etiqueta = args.getString(3);
            String lenguage = args.getString(4);
            String copias = args.getString(5).toString();
            String ImpresoraConfig = args.getString(6).toString();
            String fuente = args.getString(7).toString();
            // Copies fall back to 10 when the value is blank or cannot be parsed. "3" gives 3,
            // while "" and "abc" both give 10.
            int nCopias = 10;
            try {
                if (copias.trim().length() > 0)
                    nCopias = Integer.parseInt(copias);
                else
                    nCopias = 10;
            } catch (Exception e) {
            }
            if (impresora.toUpperCase().trim().equals("EPSON")) {
                // The Epson printer object lives as long as the plugin, so it is shared by all
                // later Epson print calls.
                if(this.FRGImprimirEpson==null)
                    this.FRGImprimirEpson = new RGEpson(context, this.cordova.getActivity(), this.cordova);
                mensaje = this.FRGImprimirEpson.Imprimir(ImpresoraLogo, macAddress, etiqueta, lenguage, nCopias, ImpresoraConfig,
                        fuente);
            } else if (impresora.toUpperCase().trim().equals("STAR")) {
                RGStar star = new RGStar(context);
                mensaje = star.Imprimir(ImpresoraLogo, macAddress, etiqueta, lenguage, nCopias, ImpresoraConfig, fuente);
            } else {
                callbackContext.error("Marca de impresora no válida");
                return;
            }
            callbackContext.success(mensaje);
        } catch (StarIOPortException e) {
            callbackContext.error("Error al imprimir: " + e.getMessage());
        } catch (Epos2Exception e) {
            // Epson failures report the exception's error status rather than its message.
            callbackContext.error("Error al imprimir: " + e.getErrorStatus());
        } catch (Exception e) {
            callbackContext.error("Error al imprimir: " + e.getMessage());
        }
    }

    /**
     * Works on a newly built RGEpson, not on FRGImprimirEpson.
     */
    public void DetenerBusquedaEpson(CallbackContext callbackContext, Context context) {
        try {
            RGEpson epson = new RGEpson(context, this.cordova.getActivity(), this.cordova);
            epson.DetenerBusquedaEpson();
        } catch (Epos2Exception e) {
            callbackContext.error("Error al detener la busqueda: " + e.getErrorStatus());
        } catch (Exception e) {
            callbackContext.error("Error al detener la busqueda: " + e.getMessage());
        }
    }
}
