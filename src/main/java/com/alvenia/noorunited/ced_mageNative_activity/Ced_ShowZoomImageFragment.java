/*
 * Shows one image full screen in a zoomable view. The image URL is read from the "current"
 * argument and loaded with Glide as a bitmap, with the tab drawable used as both placeholder and
 * error image. The cross button sends a back press to the host activity to close it.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvenia.noorunited.R;
import com.bumptech.glide.Glide;

import java.util.Objects;

public class Ced_ShowZoomImageFragment extends Fragment{

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, or requireNonNull throws here.
        String current = Objects.requireNonNull(getArguments()).getString("current");
        View rootView = inflater.inflate(R.layout.magenative_fragment_show_zoom_image, container, false);
        Ced_ScaleImageView iv = rootView.findViewById(R.id.MageNative_image);
        ImageView cancel = rootView.findViewById(R.id.MageNative_cross);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the close to the activity's back handling, which pops this fragment or
                // finishes the activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        Glide.with(getActivity()).load(current).asBitmap().placeholder(R.drawable.tab).error(R.drawable.tab).into(iv);
        return rootView;
    }

}
