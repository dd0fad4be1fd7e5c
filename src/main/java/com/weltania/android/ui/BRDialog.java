package com.weltania.android.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of this module; {@link #showing} is the one showing now, null when none.
 */
public class BRDialog extends Dialog {

    public static BRDialog showing;

    public BRDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showing = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (showing == this) {
            showing = null;
        }
    }
}
