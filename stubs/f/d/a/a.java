/*
 * Stand-in for the action sheet library's menu (shrunk name f.d.a.a), a DialogFragment with a
 * list of rows and a cancel button. Reports the chosen row, then the closing, cancelled or not.
 */
package f.d.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class a extends DialogFragment {
    public interface d_2 {
        void ʻ(a dialog, boolean cancel);

        void ʻ(a dialog, int index);
    }

    private String[] items = new String[0];
    private int cancelText = android.R.string.cancel;
    private boolean cancelOnTouchOutside = false;
    private d_2 listener;
    private boolean chosen = false;

    public static f_2 ʻ(Context context, FragmentManager fragmentManager) {
        return new f_2(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setItems(items, (d, which) -> {
                    chosen = true;
                    if (listener != null) {
                        listener.ʻ(this, which);
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.ʻ(this, !chosen);
        }
    }

    public static class f_2 {
        private final FragmentManager fragmentManager;
        private final a sheet = new a();

        f_2(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** Cancel button text. */
        public f_2 ʻ(int textRes) {
            sheet.cancelText = textRes;
            return this;
        }

        /** The rows. */
        public f_2 ʻ(String... items) {
            sheet.items = items;
            return this;
        }

        public f_2 ʻ(boolean cancelOnTouchOutside) {
            sheet.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public f_2 ʻ(d_2 listener) {
            sheet.listener = listener;
            return this;
        }

        /** Shows the menu. */
        public a ʼ() {
            sheet.show(fragmentManager, "menu");
            return sheet;
        }
    }
}
