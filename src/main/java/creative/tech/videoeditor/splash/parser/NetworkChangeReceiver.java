/*
 * Forwards any broadcast it gets to the screen it was built with: an ExitActivity reloads its apps
 * and a SplashActivity is told the network changed. The intent's contents are never read. Built
 * with the no-argument constructor, activity stays null, and onReceive then does nothing.
 */
package creative.tech.videoeditor.splash.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import creative.tech.videoeditor.splash.activities.ExitActivity;
import creative.tech.videoeditor.splash.activities.SplashActivity;

/*
 * Network change handler that receives notification of network change and notifies the exit or splash screen.
 */
public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context activity;

    /*
     * Default constructor
     */
    public NetworkChangeReceiver() {
    }

    /*
     * Parametrised constructor
     *
     * @params : activity
     */
    public NetworkChangeReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).checkAndLoadApps();
        } else if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).onNetworkChanged();
        }
    }
}
