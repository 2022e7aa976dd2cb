/*
 * Tells the plugin, as a true or false OK result, whether the package clientId can take mailto:
 * send-to intents.
 */
package plugin.email.composer.tasks;

import android.content.Intent;
import android.net.Uri;

import de.garderel.cordova.emailcomposer.EmailComposer;

import org.apache.cordova.PluginResult;

/** Answers whether the app clientId is installed and handles mailto:. */
public class GetClientTask
  implements Runnable
{
  private final EmailComposer plugin;
  private final String clientId;
  
  public GetClientTask(EmailComposer plugin, String clientId)
  {
    this.plugin = plugin;
    this.clientId = clientId;
  }
  
  @Override
  public void run()
  {
    // setPackage narrows the query to clientId, so an empty list means that app cannot send mail;
    // a null clientId leaves every app in.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).setPackage(clientId);
    boolean found = !EmailComposer.getContext(plugin).getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    EmailComposer.sendResult(plugin, new PluginResult(PluginResult.Status.OK, found));
  }
}
