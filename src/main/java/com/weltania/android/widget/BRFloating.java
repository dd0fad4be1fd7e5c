/*
 * An ImageView that shows the floating-ball drawable as soon as it is built.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.weltania.android.R;

/**
 * The floating ball's view.
 */
public class BRFloating extends ImageView {

    public BRFloating(Context context) {
        super(context);
        setImageResource(R.drawable.weltania_floating);
    }
}
