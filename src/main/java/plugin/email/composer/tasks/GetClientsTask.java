/*
 * Collects the package names of every activity that takes a mailto: send-to intent and sends them
 * to the plugin as a JSON array in an OK result.
 */
package plugin.email.composer.tasks;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.garderel.cordova.emailcomposer.EmailComposer;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/** Answers the packages of the apps that handle mailto:. */
public class GetClientsTask
  implements Runnable
{
  private final EmailComposer plugin;
  
  public GetClientsTask(EmailComposer plugin)
  {
    this.plugin = plugin;
  }
  
  @Override
  public void run()
  {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    JSONArray clients = new JSONArray();
    // One entry per matching activity, so a package with two such activities appears twice; no
    // match gives an empty array.
    for (ResolveInfo info : EmailComposer.getContext(plugin).getPackageManager().queryIntentActivities(intent, 0)) {
      clients.put(info.activityInfo.packageName);
    }
    EmailComposer.sendResult(plugin, new PluginResult(PluginResult.Status.OK, clients));
  }
}
