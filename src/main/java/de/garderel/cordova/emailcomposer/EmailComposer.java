/*
 * A Cordova plugin that exposes email and permission actions to JavaScript. execute stores the
 * caller's callback, then either answers at once for "check" or hands work to a task on the
 * Cordova thread pool. Those tasks, the activity result and the permission result all reply
 * through the single callbackContext. Each reply clears it, so only the first result reaches the
 * caller. A new call made before the previous one finishes replaces the pending callback.
 * initialize empties the plugin's external cache folder at startup.
 */
package de.garderel.cordova.emailcomposer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.email.composer.tasks.GetClientTask;
import plugin.email.composer.tasks.GetClientsTask;
import plugin.email.composer.tasks.GetAccountTask;
import plugin.email.composer.tasks.OpenEmailTask;

public class EmailComposer
  extends CordovaPlugin
{
  /**
   * The one pending callback; it is set by execute and set to null after each reply.
   */
  public CallbackContext callbackContext;
  
  /**
   * Gives background tasks the host activity to use as their Context.
   */
  public static Context getContext(EmailComposer plugin)
  {
    return plugin.cordova.getActivity();
  }
  
  /**
   * Clears the callback even when nothing was sent, so any later result for the same call is
   * dropped.
   */
  public static void sendResult(EmailComposer plugin, PluginResult result)
  {
    if (plugin.callbackContext != null) {
      plugin.callbackContext.sendPluginResult(result);
    }
    plugin.callbackContext = null;
  }
  
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callback)
    throws JSONException
  {
    // Stored before dispatch so that tasks and later Android callbacks can answer this call.
    callbackContext = callback;
    if ("open".equalsIgnoreCase(action))
    {
      JSONObject options = args.getJSONObject(0);
      // Runs off the calling thread; the task replies later via sendResult.
      cordova.getThreadPool().execute(new OpenEmailTask(this, options, this));
    }
    else if ("client".equalsIgnoreCase(action))
    {
      String clientId = args.getString(0);
      cordova.getThreadPool().execute(new GetClientTask(this, clientId));
    }
    else
    {
      // Permission type 1 maps to READ_EXTERNAL_STORAGE and 2 to GET_ACCOUNTS. Any other type,
      // including the default 0 when the argument is missing, passes an empty string.
      boolean isCheck = "check".equalsIgnoreCase(action);
      String permission = "";
      if (isCheck)
      {
        int type = args.optInt(0, 0);
        if (type != 1)
        {
          if (type == 2) {
            permission = "android.permission.GET_ACCOUNTS";
          }
        }
        else
        {
          permission = "android.permission.READ_EXTERNAL_STORAGE";
        }
        // "check" is the only action answered synchronously, with a single boolean.
        boolean granted = cordova.hasPermission(permission);
        PluginResult result = new PluginResult(PluginResult.Status.OK, granted);
        if (callbackContext != null) {
          callbackContext.sendPluginResult(result);
        }
        callbackContext = null;
      }
      else if ("request".equalsIgnoreCase(action))
      {
        int type = args.optInt(0, 0);
        CordovaInterface cordovaInterface = cordova;
        if (type != 1)
        {
          if (type == 2) {
            permission = "android.permission.GET_ACCOUNTS";
          }
        }
        else
        {
          permission = "android.permission.READ_EXTERNAL_STORAGE";
        }
        // The type doubles as the request code, which onRequestPermissionResult sends back to the
        // caller.
        cordovaInterface.requestPermission(this, type, permission);
      }
      else if ("clients".equalsIgnoreCase(action))
      {
        cordova.getThreadPool().execute(new GetClientsTask(this));
      }
      else
      {
        // Returning false tells Cordova the action is unknown.
        if (!"account".equalsIgnoreCase(action)) {
          return false;
        }
        cordova.getThreadPool().execute(new GetAccountTask(this));
      }
    }
    return true;
  }
  
  @Override
  public void initialize(CordovaInterface cordovaInterface, CordovaWebView webView)
  {
    super.initialize(cordovaInterface, webView);
    Context context = cordova.getActivity();
    try
    {
      // Deletes each entry in the folder and the direct children of its subfolders. Any exception,
      // such as a null listing, is only logged.
      File cacheDir = new File(context.getExternalCacheDir() + "/email_composer");
      if (cacheDir.isDirectory())
      {
        File[] files = cacheDir.listFiles();
        for (File file : files) {
          for (File copy : file.isDirectory() ? file.listFiles() : new File[0]) {
            copy.delete();
          }
          file.delete();
        }
      }
    }
    catch (Exception e)
    {
      Log.w("EmailComposer", "Missing external cache dir");
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Replies with a plain OK whatever resultCode holds, so the caller learns only that the
    // activity returned.
    PluginResult result = new PluginResult(PluginResult.Status.OK);
    if (callbackContext != null) {
      callbackContext.sendPluginResult(result);
    }
    callbackContext = null;
  }
  
  @Override
  public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
  {
    ArrayList<PluginResult> results = new ArrayList<PluginResult>();
    boolean granted;
    // The first grant result equal to 0 counts as granted; an empty array counts as denied.
    if (grantResults.length > 0) {
      granted = grantResults[0] == 0;
    } else {
      granted = false;
    }
    // Multipart result: the grant flag and the request code
    results.add(new PluginResult(PluginResult.Status.OK, granted));
    results.add(new PluginResult(PluginResult.Status.OK, requestCode));
    // Multipart reply holding the grant flag and then the request code, which is the type passed
    // to "request".
    PluginResult result = new PluginResult(PluginResult.Status.OK, results);
    if (callbackContext != null) {
      callbackContext.sendPluginResult(result);
    }
    callbackContext = null;
  }
}
