/*
 * Shows the customer's wishlist, fetched from the server's magenative/wishlist endpoint, as a list
 * inside the navigation drawer's frame. onCreate inflates the screen into the frame container and
 * sets a row click that opens the product view. It then sends a GET through Request, whose
 * callback hands the raw response to createWishList. That method counts the products, attaches a
 * Ced_WishlistAdapter and makes the main layout visible. Each row carries its product id in a
 * product_id text view, which the click handler reads back.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_WishListing extends Ced_NavigationActivity {


	/*
	 * wishlist
	 */
	private ListView MageNative_wishlist;
	/*
	 * no of product
	 */
	@Nullable
	private TextView MageNative_filterproduct=null;
	@Nullable
	private RelativeLayout main=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
		// Inflating with attachToRoot true places the wishlist layout inside the drawer's frame,
		// so the findViewById calls below only find their views after this line.
		getLayoutInflater().inflate(R.layout.magenative_activity_wish_listing, contentFrameLayout,true);
		showbackbutton();
		cart_click();

		showTittle(getResources().getString(R.string.saved_items));
		

		MageNative_wishlist = findViewById(R.id.MageNative_wishlist);
		
		main=findViewById(R.id.main);
		MageNative_filterproduct=findViewById(R.id.MageNative_filterproduct);

		// The adapter removes items through this same endpoint, but with POST and a remove
		// parameter, while this screen lists them with GET.
		String url= getResources().getString(R.string.base_url)+"magenative/wishlist";

		// The listing request carries no parameters, so the map stays empty.
		HashMap<String, String>  hashMap=new HashMap<>();


			MageNative_wishlist.setDividerHeight(0);



		MageNative_wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, @NonNull View view, int i, long l) {

				// The id comes from the row's view, not from the adapter data, so this relies on
				// the adapter having written product_id into that TextView while binding the row.
				TextView productid = view.findViewById(R.id.product_id);

				Intent intent = new Intent(Ced_WishListing.this, Ced_ProductView.class);
				intent.putExtra("product_id", productid.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
			}
		});

		// The request goes out last, after the click listener is in place; the response arrives
		// later through processFinish.
		Request(url,hashMap);
	}


	private void Request(String url, HashMap<String, String> hashMap) {
		Ced_AsyncResponse ced_asyncResponse=new Ced_AsyncResponse() {
			@Override
			public void processFinish(@NonNull Object output) {
				try {
					String result = output.toString();
					createWishList(result);



				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		MageNative_ClientRequestResponse mageNative_clientRequestResponse=new MageNative_ClientRequestResponse(ced_asyncResponse,
				Ced_WishListing.this,"GET",hashMap);
		mageNative_clientRequestResponse.execute(url);
	}


	private void createWishList(String result) {


		try {

			JSONObject object = new JSONObject(result);
			// main becomes visible only when at least one product comes back; an empty products
			// array leaves the count text, the list and main unchanged.
			if(object.getBoolean("success")) {
				JSONArray jsonArray = object.getJSONArray("products");
				if (jsonArray.length() > 0) {
					// For example, a products array of length 3 gives the text "3 items".
					String s = "" + jsonArray.length() + " " + "items";
					Objects.requireNonNull(MageNative_filterproduct).setText(s);
					Ced_WishlistAdapter wishlistAdapter = new Ced_WishlistAdapter(Ced_WishListing.this,
							jsonArray);
					MageNative_wishlist.setAdapter(wishlistAdapter);
					Objects.requireNonNull(main).setVisibility(View.VISIBLE);
				}
			}else { Toast.makeText(Ced_WishListing.this, "" + object.get("message"), Toast.LENGTH_LONG).show();
				// When success is false, the server's message is shown and the screen closes.
				finish();}

		}catch (Exception e)
		{
			e.printStackTrace();
			// A missing key or malformed JSON shows the generic load-failed message but keeps the
			// screen open.
			Toast.makeText(Ced_WishListing.this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onBackPressed() {
		invalidateOptionsMenu();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}
}
