/*
 * Button that shows one of twelve bundled Roboto typefaces, picked by an integer fontNo layout
 * attribute. Constructors that take attributes read fontNo, release the TypedArray, and then call
 * setCFFont. setCFFont switches on the stored field, so the read must come first.
 */
package com.teltezo.treadmilltrails.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.teltezo.treadmilltrails.R;

public class CFButton extends AppCompatButton {
    /**
     * Stays -1 when the button is built through the context-only constructor, which never calls
     * setCFFont.
     */
    private int fontNo = -1;

    public CFButton(Context context) {
        super(context);
    }

    public CFButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CFButton,
                0, 0);
        try {
            // Reads the fontNo attribute; when it is unset it defaults to 1, Regular.
            fontNo = a.getInteger(R.styleable.CFButton_fontNo, 1);
        } finally {
            // Recycling in finally returns the TypedArray to the framework even if reading the
            // attribute throws.
            a.recycle();
        }
        setCFFont(context);
    }

    public CFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads fontNo only from the given attrs, because the default style attribute and the
        // default style resource are both passed as 0.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CFButton,
                0, 0);
        try {
            fontNo = a.getInteger(R.styleable.CFButton_fontNo, 1);
        } finally {
            a.recycle();
        }
        setCFFont(context);
    }

    private void setCFFont(Context context) {
        String path = null;
        // Values 1 to 12 each map to one Roboto file; for example, fontNo 4 gives Roboto-Bold.ttf.
        // Any other value leaves path null.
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
        }
        if (path != null) {
            // Loads a new Typeface from the app's assets on each construction; a path absent from
            // assets makes createFromAsset throw.
            setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        }
    }
}
