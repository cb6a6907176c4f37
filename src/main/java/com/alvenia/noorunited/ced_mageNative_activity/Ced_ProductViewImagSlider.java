/*
 * Page adapter that turns a list of image URLs into one image fragment per page. The list is
 * copied into an array once, so the page count is fixed at construction. Every fragment receives
 * its own URL, the whole array and its index.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class Ced_ProductViewImagSlider extends FragmentPagerAdapter {
    @NonNull
    private final CharSequence[] stringArray;

    public Ced_ProductViewImagSlider(FragmentManager fm,
                                     ArrayList<String> image_stack) {
        super(fm);

        stringArray = image_stack.toArray(new String[image_stack
                .size()]);

    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        Ced_ProductViewImageFragment fragment = new Ced_ProductViewImageFragment();
        Bundle args = new Bundle();
        args.putString("url", String.valueOf(stringArray[position]));
        args.putCharSequenceArray("stack", stringArray);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return stringArray.length;
    }
}
