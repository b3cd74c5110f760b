/*
 * Text view that renders in one of fifteen bundled fonts: twelve Roboto styles and three Helvetica
 * Neue styles. The font is chosen by an integer fontNo layout attribute. Constructors given
 * attributes read fontNo, recycle the TypedArray, and then call setCFFont, which switches on the
 * stored field, so that read must precede the call. This is the only custom view here whose switch
 * goes past 12.
 */
package com.teltezo.treadmilltrails.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltezo.treadmilltrails.R;

public class CFTextView extends AppCompatTextView {
    /**
     * Keeps -1 when the context-only constructor runs, since that path never reads attributes or
     * calls setCFFont.
     */
    private int fontNo = -1;

    public CFTextView(Context context) {
        super(context);
    }

    public CFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CFTextView,
                0, 0);
        try {
            // Reads the fontNo attribute; when it is unset it defaults to 1, Roboto Regular.
            fontNo = a.getInteger(R.styleable.CFTextView_fontNo, 1);
        } finally {
            // Recycling inside finally releases the TypedArray even if reading fontNo throws.
            a.recycle();
        }
        setCFFont(context);
    }

    public CFTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passes 0 for both the default style attribute and the default style resource, so fontNo
        // comes only from attrs, defaulting to 1.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CFTextView,
                0, 0);
        try {
            fontNo = a.getInteger(R.styleable.CFTextView_fontNo, 1);
        } finally {
            a.recycle();
        }
        setCFFont(context);
    }

    private void setCFFont(Context context) {
        String path = null;
        // Numbers 1 to 12 select Roboto files; for example, 6 gives Roboto-Italic.ttf. Any number
        // outside 1 to 15 leaves path null.
        switch (fontNo) {
            case 1:
                path = "fonts/roboto/Roboto-Regular.ttf";
                break;
            case 2:
                path = "fonts/roboto/Roboto-Black.ttf";
                break;
            case 3:
                path = "fonts/roboto/Roboto-BlackItalic.ttf";
                break;
            case 4:
                path = "fonts/roboto/Roboto-Bold.ttf";
                break;
            case 5:
                path = "fonts/roboto/Roboto-BoldItalic.ttf";
                break;
            case 6:
                path = "fonts/roboto/Roboto-Italic.ttf";
                break;
            case 7:
                path = "fonts/roboto/Roboto-Light.ttf";
                break;
            case 8:
                path = "fonts/roboto/Roboto-LightItalic.ttf";
                break;
            case 9:
                path = "fonts/roboto/Roboto-Medium.ttf";
                break;
            case 10:
                path = "fonts/roboto/Roboto-MediumItalic.ttf";
                break;
            case 11:
                path = "fonts/roboto/Roboto-Thin.ttf";
                break;
            case 12:
                path = "fonts/roboto/Roboto-ThinItalic.ttf";
                break;
            // Numbers 13 to 15 switch to the Helvetica Neue folder; for example, 13 gives
            // HelveticaNeue-UltraLight.ttf.
            case 13:
                path = "fonts/helveticaNeue/HelveticaNeue-UltraLight.ttf";
                break;
            case 14:
                path = "fonts/helveticaNeue/HelveticaNeue-UltraLightItalic.ttf";
                break;
            case 15:
                path = "fonts/helveticaNeue/HelveticaNeue-ThinItalic.ttf";
                break;
        }
        if (path != null) {
            // Builds a new Typeface from assets for each instance; createFromAsset throws if the
            // path is not found in assets.
            setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        }
    }
}
