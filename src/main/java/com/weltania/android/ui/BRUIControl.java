package com.weltania.android.ui;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;

/**
 * The control panel a tap on the ball opens. The ball goes while it shows and comes back when it
 * closes.
 */
public class BRUIControl extends BRDialog {

    public BRUIControl() {
        super(BRLifecycle.getTopActivity());
        setTitle(R.string.weltania_control_title);
        setOnDismissListener(dialog -> BRUIFloating.getInstance().onFloating(true));
    }

    public void onShow() {
        show();
        BRUIFloating.getInstance().onFloating(false);
    }
}
