/*
 * Cordova plugin that maps each JavaScript action name onto a public method of this class taking
 * the arguments array and callback context. It offers exit, which closes the activity and kills
 * the process, and toast, which shows a message.
 */
package com.priretra.powapos;

import android.widget.Toast;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;

public class GapCommon extends CordovaPlugin {
    private static final String TAG = "GapCommon";

    // Dispatches the action to the public method of the same name.
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            Class<?> cz = this.getClass();
            Class<?>[] args1 = new Class[]{JSONArray.class, CallbackContext.class};
            // getMethod finds only public methods, so private ones such as disposeSDK cannot be
            // called; an unknown action throws and is logged.
            Method method = cz.getMethod(action, args1);
            // A false return or any exception makes execute return false, telling Cordova the
            // action was not handled.
            if (((Boolean)method.invoke(this, args, callbackContext)).booleanValue()) {
                return true;
            }
        } catch (Exception e) {
            // invoke wraps exceptions thrown by the target method in InvocationTargetException, so
            // the cause is logged when present.
            PowaLog.getInstance().log("GapCommon", "Exception: " + (e.getCause() != null ? e.getCause() : e));
        }

        return false;
    }

    private void disposeSDK() {
    }

    public boolean exit(JSONArray args, CallbackContext callbackContext) {
        this.disposeSDK();
        // Success is sent before the activity finishes and the process is killed, since nothing
        // runs after killProcess.
        callbackContext.success();
        this.cordova.getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    public boolean toast(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A missing first argument throws JSONException, which execute catches and logs.
        String text = args.getString(0);
        Toast.makeText(this.cordova.getActivity(), text, Toast.LENGTH_LONG).show();
        callbackContext.success();
        return true;
    }
}
