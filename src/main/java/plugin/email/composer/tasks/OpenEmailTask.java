/*
 * Builds a mail intent from the options and starts it for result through Cordova. Without
 * attachments it stays a send-to on mailto:; with them it becomes a send-multiple of content URIs
 * for copies in the cache. Any failure, from bad JSON to a missing source file, ends in an ERROR
 * result with the exception's text and no activity.
 */
package plugin.email.composer.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import de.garderel.cordova.emailcomposer.EmailComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the mail app with the options {to, cc, bcc: [addresses], subject, body, isHtml, attachments: [paths or
 * file:// URIs], app: package}. Attachments are copied into the external cache folder email_composer, each into the
 * subfolder of its position so that equal names stay apart, and shared through Provider. The mail app's return reaches the callback plugin's onActivityResult, which answers the page.
 */
public class OpenEmailTask
  implements Runnable
{
  private final EmailComposer plugin;
  private final JSONObject options;
  private final CordovaPlugin callback;
  
  public OpenEmailTask(EmailComposer plugin, JSONObject options, CordovaPlugin callback)
  {
    this.plugin = plugin;
    this.options = options;
    this.callback = callback;
  }
  
  @Override
  public void run()
  {
    try
    {
      Context context = EmailComposer.getContext(plugin);
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
      intent.putExtra(Intent.EXTRA_EMAIL, addresses("to"));
      intent.putExtra(Intent.EXTRA_CC, addresses("cc"));
      intent.putExtra(Intent.EXTRA_BCC, addresses("bcc"));
      intent.putExtra(Intent.EXTRA_SUBJECT, options.optString("subject"));
      String body = options.optString("body");
      // With isHtml the body goes as styled text parsed from the markup, otherwise as the plain
      // string.
      intent.putExtra(Intent.EXTRA_TEXT, options.optBoolean("isHtml") ? Html.fromHtml(body) : body);
      JSONArray attachments = options.optJSONArray("attachments");
      if (attachments != null && attachments.length() > 0)
      {
        File folder = new File(context.getExternalCacheDir(), "email_composer");
        // A folder that cannot be made shows up below, when FileOutputStream throws and the catch
        // sends ERROR.
        folder.mkdirs();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < attachments.length(); i++)
        {
          String attachment = attachments.getString(i);
          File source = new File(attachment.startsWith("file:") ? Uri.parse(attachment).getPath() : attachment);
          // Attachments a/x.pdf and b/x.pdf become copies 0/x.pdf and 1/x.pdf, so neither
          // overwrites the other.
          File dir = new File(folder, String.valueOf(i));
          dir.mkdirs();
          File copy = new File(dir, source.getName());
          try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy))
          {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
              out.write(buffer, 0, n);
            }
          }
          // The authority must match a provider the app declares, or getUriForFile throws
          // IllegalArgumentException.
          uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".emailcomposer.provider", copy));
        }
        // setType also clears the mailto: data, so the intent matches on type message/rfc822
        // rather than on scheme.
        intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      if (!options.optString("app").isEmpty()) {
        intent.setPackage(options.optString("app"));
      }
      plugin.cordova.startActivityForResult(callback, intent, 0);
    }
    catch (Exception e)
    {
      EmailComposer.sendResult(plugin, new PluginResult(PluginResult.Status.ERROR, e.toString()));
    }
  }
  
  /**
   * A missing or non-array key gives an empty array rather than null.
   */
  private String[] addresses(String key)
  {
    JSONArray list = options.optJSONArray(key);
    String[] addresses = new String[list == null ? 0 : list.length()];
    for (int i = 0; i < addresses.length; i++) {
      addresses[i] = list.optString(i);
    }
    return addresses;
  }
}
