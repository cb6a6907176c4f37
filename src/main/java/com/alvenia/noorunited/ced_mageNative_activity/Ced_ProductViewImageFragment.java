/*
 * Fragment that shows one product image, loaded with Glide from the url argument, with the same
 * drawable as placeholder and error image. Tapping it opens the zoom pager with the whole image
 * stack and this image's position, so the zoom view can open on the same picture.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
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

public class Ced_ProductViewImageFragment extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,	 ViewGroup container,	Bundle savedInstanceState) {
		 try {
			     // The view is inflated first, so if reading the arguments fails, the catch
			     // returns it with no image and no click handler.
			     rootView = inflater.inflate(R.layout.magenative_image, container, false);
			     ImageView image=(ImageView)rootView.findViewById(R.id.MageNative_image);
			     final String url=Objects.requireNonNull(getArguments()).getString("url");
			     final CharSequence[] stack = getArguments().getCharSequenceArray("stack");
			     
			     final int position = getArguments().getInt("position");
			     
			     image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			
						Intent intent = new Intent(getActivity(),
								Ced_ZoomImagePagerActivity.class);
						intent.putExtra("IMAGEURL",  stack);
						intent.putExtra("POS", position);

						startActivity(intent);

					}
				});
			  try{
				  Glide.with(getActivity()).load(url).asBitmap().placeholder(R.drawable.tab).
			      error(R.drawable.tab).into(image);
	
				} catch (Exception e) {
		           e.printStackTrace();
				}  
		} catch (Exception e) {
		   e.printStackTrace();
		}  
		return rootView;
	}

}
