/*
 * Stand-in for the dialog library's progress dialog (shrunk name f.c.a.f_2) and its builder, on
 * Android's ProgressDialog: title, max, a negative button, and ʼ(int) to set the progress.
 */
package f.c.a;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f_2 extends ProgressDialog {
    /** Button click listener. */
    public interface n {
        void ʻ(f_2 dialog, b which);
    }

    private f_2(Context context) {
        super(context);
    }

    /** Sets the progress. */
    public void ʼ(int progress) {
        setProgress(progress);
    }

    public static class e_2 {
        private final f_2 dialog;
        private int negativeText = 0;
        private n negativeListener;

        public e_2(Context context) {
            dialog = new f_2(context);
        }

        /** Title. */
        public e_2 ʻ(int titleRes) {
            dialog.setTitle(titleRes);
            return this;
        }

        /** A bar from 0 to max, or a spinner when indeterminate; showNumbers shows "done/max". */
        public e_2 ʻ(boolean indeterminate, int max, boolean showNumbers) {
            dialog.setProgressStyle(indeterminate ? STYLE_SPINNER : STYLE_HORIZONTAL);
            dialog.setIndeterminate(indeterminate);
            dialog.setMax(max);
            if (!showNumbers) {
                dialog.setProgressNumberFormat(null);
            }
            return this;
        }

        /** Whether back and outside touches close it. */
        public e_2 ʻ(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Negative button text. */
        public e_2 ʼ(int textRes) {
            negativeText = textRes;
            return this;
        }

        /** Negative button listener; the button closes the dialog. */
        public e_2 ʻ(n listener) {
            negativeListener = listener;
            return this;
        }

        /** Shows the dialog. */
        public f_2 ʽ() {
            if (negativeText != 0) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(negativeText), (d, which) -> {
                    if (negativeListener != null) {
                        negativeListener.ʻ(dialog, b.NEGATIVE);
                    }
                });
            }
            dialog.show();
            return dialog;
        }
    }
}
