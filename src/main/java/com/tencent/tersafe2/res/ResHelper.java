package com.tencent.tersafe2.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;

/**
 * Colours of the dialog texts and the drawables made from the nine-patch PNGs held in the PngRes_* classes.
 */
public class ResHelper {
    public static int getDialogTxtColor() {
        // All colours here are opaque ARGB ints.
        return 0xFF333333;
    }

    public static int getDialogBtnTxtColor() {
        return 0xFFFFFFFF;
    }

    public static int getLinkLabelColor() {
        return 0xFF1E6FD9;
    }

    public static Drawable getDialogBackgroundDrawable(Context context) {
        return getDrawable(context, PngRes_DIALOG_BG_9_PNG.DIALOG_BG_9_PNG);
    }

    // only the normal state of the button image exists, so both buttons look alike
    public static Drawable getDialogLeftBtnBackgroundDrawable(Context context) {
        return getDrawable(context, PngRes_DIALOG_BTN_NOMAL_9_PNG.DIALOG_BTN_NOMAL_9_PNG);
    }

    public static Drawable getDialogRightBtnBackgroundDrawable(Context context) {
        return getDrawable(context, PngRes_DIALOG_BTN_NOMAL_9_PNG.DIALOG_BTN_NOMAL_9_PNG);
    }

    /**
     * A compiled nine-patch PNG (with its npTc chunk) becomes a NinePatchDrawable with the padding the chunk gives.
     */
    private static Drawable getDrawable(Context context, byte[] png) {
        // Gives null when the bytes do not decode; getLayoutView allows for that with the
        // background.
        return Drawable.createFromResourceStream(context.getResources(), null, new ByteArrayInputStream(png), null);
    }
}
