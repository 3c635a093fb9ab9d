package renveno.android.mobile.total.videoeditor.cutter.dialog;

import android.content.Context;

/**
 * The same dialog builder under the package name the slideshow screens import.
 */
public class DialogBuilder extends renveno.android.mobile.total.videoeditor.cutter.dialogs.DialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
