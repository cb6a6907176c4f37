/*
 * Builds one page for each URL of the IMAGEURL extra. Each page is a Ced_ShowZoomImageFragment
 * that gets its URL as the "current" argument. The pager then selects the POS page, or page 0 when
 * the extra is absent.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvenia.noorunited.R;

/**
 * Full-screen pager over the product images in the "IMAGEURL" extra, opened at page "POS".
 */
public class Ced_ZoomImagePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_zoom_pager);
        final CharSequence[] urls = getIntent().getCharSequenceArrayExtra("IMAGEURL");
        ViewPager pager = findViewById(R.id.zoom_pager);
        // The state adapter keeps only nearby page fragments and saves the state of the rest; this
        // behaviour resumes only the page on screen.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return urls.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                Ced_ShowZoomImageFragment page = new Ced_ShowZoomImageFragment();
                Bundle args = new Bundle();
                args.putString("current", String.valueOf(urls[position]));
                page.setArguments(args);
                return page;
            }
        });
        // Set after the adapter, which must exist for the page to be selected.
        pager.setCurrentItem(getIntent().getIntExtra("POS", 0));
    }
}
