/*
 * Shows the customer's addresses from a JSON array, one row each, with the address HTML rendered
 * in a WebView and its id kept in a text view. The delete button and any popup item other than
 * "Edit" send a GET for the deleteaddress URL with the address id appended. The edit button and
 * the popup's "Edit" item open Ced_AddAddress with that id. After a successful delete, a toast
 * shows the server message and Ced_MyAddressList is relaunched with CLEAR_TOP after one second, so
 * it reloads.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class Ced_addressListAdapter extends BaseAdapter{

	private final Activity Ced_activity;
	private final JSONArray Ced_value;
	@Nullable
	private LayoutInflater Ced_inflater;
	@NonNull
	private final String deleteurl;
	/**
	 * One empty map is shared by every delete request; the address id travels in the URL, not in
	 * this map.
	 */
	@NonNull
	private final HashMap<String, String> datahash;

	public Ced_addressListAdapter(Activity My_Account, JSONArray Value) {
		Ced_activity = My_Account;
		Ced_value =Value;
		
		Ced_inflater = (LayoutInflater) Ced_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deleteurl=My_Account.getResources().getString(R.string.base_url)+"magenative/customer/deleteaddress";
		datahash=new HashMap<>();
		
	}


	@Override
	public int getCount() {
		return Ced_value.length();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position, not the address object.
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Nullable
	@Override
	public View getView(final int position, @Nullable View convertView,
						ViewGroup parent) {
		
		try {
			if (convertView == null) {
			
				convertView = Objects.requireNonNull(Ced_inflater).inflate(R.layout.address_item, parent, false);
				
			}
			/*
			 * get address at particular position
			 */
			JSONObject address=Ced_value.getJSONObject(position);
			final TextView address_id=convertView.findViewById(R.id.address_id);
			final TextView delete=convertView.findViewById(R.id.delete);
			ImageView context_menu=convertView.findViewById(R.id.overflow_menu);
			final TextView edit=convertView.findViewById(R.id.edit);
			final WebView addresscontent=convertView.findViewById(R.id.addresscontent);
			// The address text is treated as HTML, wrapped in a font tag and loaded with a null
			// base URL.
			addresscontent.loadDataWithBaseURL(null, "<font size ='2px'>"+address.getString("address")+"</font>", "text/html", "utf-8", null);
			// Every click handler below reads the id back from this view, so it must be set on
			// each bind for recycled rows.
			address_id.setText(address.getString("address_id"));
			context_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PopupMenu popupMenu = new PopupMenu(Ced_activity, view);
					popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());

					// Set a listener for menu item clicks
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The action is chosen by title text: only a title equal to "Edit"
							// opens the editor, and any other item deletes.
							if(item.getTitle().equals("Edit") )
							{
								Intent intent = new Intent(Ced_activity, Ced_AddAddress.class);
								intent.putExtra("address_id", address_id.getText().toString());
								Ced_activity.startActivity(intent);
							}else {
								// Sends the same delete request as the delete button.
								Request(deleteurl + "&address_id=" + address_id.getText().toString(), datahash);
							}
							return true;
						}
					});

					// Show the PopupMenu
					popupMenu.show();
				}
			});
			/*
			 * delete address
			 */	
			
			delete.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {

					// The id is read at click time from the row, so a recycled row deletes the
					// address it currently shows.
					Request(deleteurl+"&address_id="+address_id.getText().toString(),datahash);


				}
			});

			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Ced_activity, Ced_AddAddress.class);
					intent.putExtra("address_id", address_id.getText().toString());
					Ced_activity.startActivity(intent);

				}
			});

			return convertView;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/*
	 * func that n/w request for delete address
	 */
	private void Request(String Url, HashMap<String, String> datahash) {
		Ced_AsyncResponse ced_asyncResponse=new Ced_AsyncResponse() {
			@Override
			public void processFinish(@NonNull Object output) {
				// Parse errors are caught inside deleteAddress, not here.
				String result= output.toString();
				deleteAddress(result);
			}
		};
		MageNative_ClientRequestResponse mageNative_clientRequestResponse=new MageNative_ClientRequestResponse(ced_asyncResponse,
				Ced_activity,"GET",datahash);
		mageNative_clientRequestResponse.execute(Url);
	}
	/*
	 * funct or delete address parsed response and reopen the address list
	 */
	private void deleteAddress(String result) {
		try {

			JSONObject main=new JSONObject(result);

			// On success false nothing is shown and the list stays as it is.
			if(main.getBoolean("success"))
			{

				Toast.makeText(Ced_activity,main.getString("message"),Toast.LENGTH_LONG).show();
				refreshlistview();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	
	private void refreshlistview() {
		// new Handler() binds to the looper of the thread that calls this, and the relaunch runs
		// 1000 ms later, after the toast has appeared.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(Ced_activity, Ced_MyAddressList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Ced_activity.startActivity(intent);

			}
		}, 1000);
	}
}
