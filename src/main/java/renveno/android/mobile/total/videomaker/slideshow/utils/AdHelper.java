/*
 * Finds the running-process entry whose pid is this process's pid and compares its name with the
 * package name.
 */
package renveno.android.mobile.total.videomaker.slideshow.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells whether this process is one the app's main process has already prepared for, i.e. a
 * secondary process (such as one an ads SDK runs in) whose name is not the package name. The
 * image index and the ffmpeg install are only needed in the main process.
 */
public class AdHelper {
    private Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    public boolean isSecondaryProcess() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null. In that case, as when no entry has this pid, the method returns
        // false and the process counts as the main one. A process named after the package plus a
        // suffix such as ":ads" gives true.
        if (activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return !context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
