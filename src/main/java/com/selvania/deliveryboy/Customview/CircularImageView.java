/*
 * The type of HomeScreen's userPic field. No layout or code creates one, so it adds nothing to
 * ImageView.
 */
package com.selvania.deliveryboy.Customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
