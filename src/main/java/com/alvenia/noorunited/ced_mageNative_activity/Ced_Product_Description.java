/*
 * Shows a product's HTML description, taken from the "description" intent extra, in a WebView
 * inside the navigation drawer's content frame. An empty description hides the WebView and shows a
 * button instead, tinted with the configured button color, which returns to the previous screen.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.util.Objects;

public class Ced_Product_Description extends Ced_NavigationActivity {
    Ced_InitialSettings ced_initialSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_ced__product__description, contentFrameLayout, true);

        showbackbutton();
        showTittle("Product Information");
        Button btn = findViewById(R.id.noprod_desc);
        ced_initialSettings = new Ced_InitialSettings(this);
        // The stored color has no leading "#", so one is added. Color.parseColor throws
        // IllegalArgumentException on anything that is not a valid hex color, which would stop
        // onCreate.
        String hexColor = ced_initialSettings.get_Button_color();
        btn.setBackgroundColor(Color.parseColor("#" + hexColor));
        WebView des = findViewById(R.id.products_details);

        // With no extras at all, neither branch runs, and the WebView and button keep the
        // visibility the layout gives them.
        if (getIntent().getExtras() != null) {
            String desc = getIntent().getStringExtra("description");
            Log.d("REpo",""+desc);
            if(!Objects.equals(desc, "")) {
                // Html.fromHtml decodes entities and drops tags. The resulting text is then loaded
                // as HTML, so entity-escaped markup such as "&lt;b&gt;" is rendered as real tags.
                des.loadDataWithBaseURL(null, Html.fromHtml(desc).toString(),
                        "text/html", "utf-8", null);
            }
            else{
                btn.setVisibility(View.VISIBLE);
                des.setVisibility(View.GONE);
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
