/*
 * A cancelable loading dialog in a transparent style, centered horizontally, whose window lets
 * outside touches pass through; show and dismiss only call the base dialog.
 */
package com.alvenia.noorunited.ced_magenative_network;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;

/**
 * This Class is responsible to load dialog and show loader
 */
public class Ced_NewLoader extends Dialog
{
    private ImageView iv;
    View v;
    LinearLayout tv;

    public Ced_NewLoader(@NonNull Context context)
    {
        super(context, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Window window = getWindow();
        // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it, while
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the dialog as outside events.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        getWindow().setAttributes(layoutParams);
        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);
        // setting our own xml file
        View v = View.inflate(context, R.layout.loader, null);
        // The loader layout spans the full width at its own height, and is added alongside the
        // dialog's existing content rather than replacing it.
        addContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }
}
