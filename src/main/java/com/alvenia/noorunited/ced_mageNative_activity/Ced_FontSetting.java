/*
 * Each method gives the view a Typeface loaded from the font asset path, creating a new Typeface
 * on every call. Typeface.createFromAsset throws when the path names no asset.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Applies the app font, an asset path such as R.string.app_font, to text views.
 */
public class Ced_FontSetting {

    public void setFontforTextviews(TextView textView, String font, Context context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }

    public void setfontforEditText(EditText editText, String font, Context context) {
        editText.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }

    public void setfontsforcheckbox(CheckBox checkBox, String font, Context context) {
        checkBox.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }
}
