/*
 * A TextView whose constructors all load a font from the app's assets and apply it, so the view
 * shows that font whether it comes from a layout or from code.
 */
package com.selvania.deliveryboy.Customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GothamRegularTextView extends TextView {


    public GothamRegularTextView(Context context) {
        super(context);
        init(context);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    private void init(Context context) {

       // The asset is read again for every new view, and the file name must match the asset's case
       // exactly.
       Typeface font = Typeface.createFromAsset(context.getAssets(),"gotham_regular.TTF");
       this.setTypeface(font);
    }


}
