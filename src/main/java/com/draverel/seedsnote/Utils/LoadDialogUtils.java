/*
 * Opens a loading dialog that the caller keeps and later closes; closing a null dialog does
 * nothing.
 */
package com.draverel.seedsnote.Utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog shown while a request runs.
 */
public class LoadDialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        // Built with no title and shown at once; context must be able to show a dialog, such as an
        // Activity.
        return ProgressDialog.show(context, null, msg);
    }

    /**
     * Dialog.dismiss() hands itself to the dialog's own thread, so this may be called from a
     * network callback.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
