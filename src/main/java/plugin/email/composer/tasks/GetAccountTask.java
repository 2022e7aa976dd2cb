package plugin.email.composer.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import de.garderel.cordova.emailcomposer.EmailComposer;

import org.apache.cordova.PluginResult;

/** Answers whether the device holds a mail account: one named by an e-mail address (needs GET_ACCOUNTS). */
public class GetAccountTask
  implements Runnable
{
  private final EmailComposer plugin;
  
  public GetAccountTask(EmailComposer plugin)
  {
    this.plugin = plugin;
  }
  
  @Override
  public void run()
  {
    boolean found = false;
    for (Account account : AccountManager.get(EmailComposer.getContext(plugin)).getAccounts()) {
      found |= Patterns.EMAIL_ADDRESS.matcher(account.name).matches();
    }
    EmailComposer.sendResult(plugin, new PluginResult(PluginResult.Status.OK, found));
  }
}
