/*
 * Binds each product object of the wishlist JSON to a row with its name, regular and special
 * price, and thumbnail, and lets the user remove it. The delete icon POSTs a remove parameter
 * holding the row's product id to the wishlist endpoint. On success, it marks that product as not
 * wished in Ced_ProductListing's static map and list, so that screen stops showing it as wished.
 * It then relaunches Ced_WishListing with CLEAR_TOP to reload the list. Rows are recycled through
 * convertView, so every bind sets the price styling again.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class Ced_WishlistAdapter extends BaseAdapter {

	private final Activity Ced_activity;
	private final JSONArray Ced_data ;
	@Nullable
	private LayoutInflater Ced_inflater;
	@NonNull
	private final String removewishlist;
	@NonNull
	private final Ced_FontSetting setting;


	public Ced_WishlistAdapter(Activity Ced_wishListing, JSONArray data) {
		Ced_activity = Ced_wishListing;
		Ced_data  = data;
		Ced_inflater = (LayoutInflater) Ced_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same URL as the listing in Ced_WishListing; here it is used with POST and a remove
		// parameter.
		removewishlist= Ced_activity.getResources().getString(R.string.base_url)+"magenative/wishlist";
		setting=new Ced_FontSetting();
		
	}


	@Override
	public int getCount() {
		return Ced_data.length();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON object; code that needs the data reads
		// Ced_data or the row's views.
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	@Nullable
	public View getView(final int position, @Nullable View convertView, ViewGroup parent) {

		try {
			if (convertView == null) {
				// A failure here, or any JSON lookup below, lands in the catch at the end and
				// makes getView return null.
				convertView = Objects.requireNonNull(Ced_inflater).inflate(R.layout.magenative_wish_comp, parent, false);
			}

			final ImageView deleteicon=convertView.findViewById(R.id.deleteicon);
			final TextView name = convertView.findViewById(R.id.name);
			final TextView regularprice=convertView.findViewById(R.id.regularprice);
			final TextView special=convertView.findViewById(R.id.special_price);
			final TextView product_id=convertView.findViewById(R.id.product_id);
			final ImageView image=convertView.findViewById(R.id.image);


			// The listener is set again on every bind and reads product_id only when clicked, so a
			// recycled row removes the product it currently shows.
			deleteicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, String> hashMap=new HashMap<>();
					hashMap.put("remove",product_id.getText().toString());
					Ced_AsyncResponse ced_asyncResponse=new Ced_AsyncResponse() {
						@Override
						public void processFinish(@NonNull Object output) {
							try {
								String result = output.toString();
								JSONObject jsonObject=new JSONObject(result);
								if(jsonObject.getBoolean("success")) {
									Toast.makeText(Ced_activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
									/*
									 * handle wish list from product listing page if item removed fron wishlist page
									 * and go to product listing page it will show wish red for correspembding item
									 */

									if(Ced_ProductListing.productID_position!=null&& Objects.requireNonNull(Ced_ProductListing.productID_position).containsKey(product_id.getText().toString())) {
										int position = Objects.requireNonNull(Ced_ProductListing.productID_position).get(product_id.getText().toString());
										HashMap<String, String> products = Objects.requireNonNull(Ced_ProductListing.arraylist).get(position);
										products.put("is_wishlist", "false");
										// Removing the entry and re-inserting it at the same index
										// keeps the list's order and size unchanged.
										Objects.requireNonNull(Ced_ProductListing.arraylist).remove(position);
										Objects.requireNonNull(Ced_ProductListing.arraylist).add(position, products);
									}

									// The list is reloaded by relaunching the activity, which
									// fetches it again, rather than by editing Ced_data.
									refreshlistview();
								}else {
									Toast.makeText(Ced_activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
								}

							}catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					};

					MageNative_ClientRequestResponse mageNative_clientRequestResponse=new MageNative_ClientRequestResponse(ced_asyncResponse,Ced_activity,"POST",hashMap);
					mageNative_clientRequestResponse.execute(removewishlist);


				}
			});
					
			name.setText(Ced_data.getJSONObject(position).getString("name"));
			product_id.setText(Ced_data.getJSONObject(position).getString("product_id"));
			setting.setFontforTextviews(name,Ced_activity.getResources().getString(R.string.app_font),Ced_activity);
			setting.setFontforTextviews(regularprice ,Ced_activity.getResources().getString(R.string.app_font),Ced_activity);
			setting.setFontforTextviews(special,Ced_activity.getResources().getString(R.string.app_font),Ced_activity);

			// The server sends the string "false" when there is no special price; otherwise
			// special holds the special price text.
			if(Ced_data.getJSONObject(position).getString("special").equals("false")) {
				regularprice.setText(Ced_data.getJSONObject(position).getString("price"));
				// A recycled row may still carry the struck-through look of a special price.
				regularprice.setPaintFlags(regularprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				// Taking the special view's colours gives the regular price its normal colour
				// again after a recycled row showed it black.
				regularprice.setTextColor(special.getTextColors());
				special.setVisibility(View.GONE);
			}else
			{
				regularprice.setText(Ced_data.getJSONObject(position).getString("price"));
				// With a special price, the regular price is struck through and drawn black, and
				// the special price is shown beside it.
				regularprice.setPaintFlags(regularprice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				regularprice.setTextColor(Ced_activity.getResources().getColor(R.color.black));
				special.setVisibility(View.VISIBLE);
				special.setText(Ced_data.getJSONObject(position).getString("special"));
			}
			/*
			  Glide is used to load image
			 */
			Glide.with(Ced_activity)
					.load(Ced_data.getJSONObject(position).getString("thumb"))
					.asBitmap()
					.placeholder(R.drawable.placeholder )
					.error(R.drawable.placeholder )
					.into(image);
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			// Any error while binding, such as a missing JSON key, makes the row null.
			return null;
		}
	}

	private void refreshlistview()
	{
		Intent intent = new Intent(Ced_activity, Ced_WishListing.class);
		// With CLEAR_TOP, an existing Ced_WishListing in the task is brought back with the screens
		// above it cleared; in the standard launch mode it is recreated, so onCreate requests the
		// list again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Ced_activity.startActivity(intent);
	}

}
