/*
 * Wraps AlertDialog.Builder so that each setter passes its value on and returns this, which lets
 * calls chain until show(). The two button listeners are only stored by their setters and are
 * attached in show(), once the dialog exists, so show() must come last. dismiss() before show()
 * does nothing.
 */
package renveno.android.mobile.total.videoeditor.cutter.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Chained set-up of an alert dialog with two buttons. The buttons get View listeners and do not
 * close the dialog themselves: the listeners call dismiss().
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;
    private View.OnClickListener positiveListener, negativeListener;
    private AlertDialog dialog;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public DialogBuilder setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public DialogBuilder setPositiveButton(int resId, View.OnClickListener listener) {
        // Passing null here still makes the button appear; the stored View listener is attached
        // later, in show().
        builder.setPositiveButton(resId, null);
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int resId, View.OnClickListener listener) {
        builder.setNegativeButton(resId, null);
        negativeListener = listener;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public DialogBuilder show() {
        // Each call makes a new dialog from the builder, and only the latest one is kept for
        // dismiss().
        dialog = builder.show();
        // Set after show, when the buttons exist; this replaces the dismiss-on-click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        return this;
    }

    public void dismiss() {
        // Null until show() has run, so an early call is ignored.
        if (dialog != null)
            dialog.dismiss();
    }
}
