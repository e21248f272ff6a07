/*
 * A TextView that overrides setTypeface(Typeface, int) to load a font file from the app's assets
 * chosen by the requested style, ignoring the typeface argument itself.
 */
package com.selvania.deliveryboy.Customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    Context cont;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cont = context;
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cont = context;
    }

    public RobotoTextView(Context context) {
        super(context);
        cont = context;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {

        try {
            // Only the style picks the file: NORMAL, ITALIC and BOLD each map to their own asset,
            // and tf is never read.
            if (style == Typeface.NORMAL) {
                super.setTypeface(Typeface.createFromAsset(getContext()
                        .getAssets(), "fonts/RobotoRegular.ttf"));
            } else if (style == Typeface.ITALIC) {
                super.setTypeface(Typeface.createFromAsset(getContext()
                        .getAssets(), "fonts/RobotoItalic.ttf"));
            } else if (style == Typeface.BOLD) {
                super.setTypeface(Typeface.createFromAsset(getContext()
                        .getAssets(), "fonts/RobotoBold.ttf"));
            } else if (style == Typeface.BOLD_ITALIC) {
                // Bold-italic reuses the bold file and passes ITALIC, so the base TextView adds a
                // synthetic slant on top. For example, BOLD_ITALIC (3) gives the bold asset drawn
                // skewed.
                super.setTypeface(Typeface.createFromAsset(getContext()
                        .getAssets(), "fonts/RobotoBold.ttf"), Typeface.ITALIC);
            }
        } catch (Exception e) {
        }
    }
}
