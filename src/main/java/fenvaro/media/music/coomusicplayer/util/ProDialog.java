package fenvaro.media.music.coomusicplayer.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog the lists show while they load. A new show() replaces the dialog that
 * is showing.
 */
public class ProDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity of the dialog is already gone.
            }
            dialog = null;
        }
    }
}
