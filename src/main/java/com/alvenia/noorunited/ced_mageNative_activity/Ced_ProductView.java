/*
 * Shows one store product and sends the user's chosen option values to the cart. onCreate builds
 * the product URL from the intent extras, wires the share, quantity and add-to-cart taps, and
 * starts the product request, whose reply is passed to createProductView. createProductView fills
 * prices, images, discounts, reviews and related items, and inflates one row per product option
 * into dynamic_fields_section; each row stores its option id, type and required flag as text in
 * child views at fixed positions. The add-to-cart tap reads those rows back by position and uses
 * selectvaluedata to turn shown value names into value ids. File options go through a permission
 * check, a content chooser and onActivityResult, and wishlist calls flip the wishlist flag and
 * update the Ced_ProductListing list when that list holds the product.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. It loads one product from the store API, builds an input row for each
 * product option, and posts the chosen values to the cart. It also handles the wishlist toggle,
 * sharing, reviews and related products. The product id comes from the launching intent, or from
 * the product reply when the screen is opened by sku alone.
 */
public class Ced_ProductView extends Ced_NavigationActivity
{
	private TextView MageNative_productname;
	@Nullable
	private TextView MageNative_normalprice;
	@Nullable
	private TextView MageNative_specialprice;
	/**
	 * Storage permission results for writing and reading, refreshed in onResume. A file row's
	 * browse tap compares both against PERMISSION_GRANTED, so a grant made elsewhere is seen only
	 * after the next resume.
	 */
	private int writeresult;
	private int readresult;
	private ViewPager MageNative_productimages;
	private Ced_CircleCedPageIndicator MageNative_indicator;
	Ced_InitialSettings ced_initialSettings;
	@NonNull
	private String url = "";
	@NonNull
	private String addtocarturl = "";
	/**
	 * Image addresses for the slider: the product's own popup image first, then the popup of each
	 * entry in the images array.
	 */
	@Nullable
	private ArrayList<String> urls = null;
	@Nullable
	private TextView addtocart;
	private LinearLayout dynamic_fields_section;
	private LinearLayout discountsection;
	private TextView description;
	private TextView specification;
	private TextView product_id;
	/**
	 * Product id used by add-to-cart, the wishlist calls, sharing and reviews. It comes from the
	 * product_id extra, or from the reply when the screen was opened without that extra.
	 */
	private String id = "";
	private TextView buynow;
	/**
	 * Maps an option value's name followed by its product_option_id to that value's
	 * product_option_value_id. Example: value "Red" of option 12 is stored under "Red12", and the
	 * add-to-cart tap rebuilds the same key from the shown text and the row's key. Two values with
	 * the same name in one option share a key, so the later one wins.
	 */
	@Nullable
	private HashMap<String, String> selectvaluedata = null;
	/**
	 * Name view of the file row whose browse button was tapped last; onActivityResult writes the
	 * chosen file's name into it.
	 */
	@Nullable
	private TextView uploadeddoc = null;
	/**
	 * Base64 view of that same file row; onActivityResult writes the encoded file content here,
	 * and the add-to-cart tap posts this text as the option value.
	 */
	@Nullable
	private TextView ecoded = null;
	@Nullable
	private Ced_Session_Management management = null;
	@Nullable
	private RecyclerView products = null;
	private ImageView MageNative_wishlist;
	/**
	 * True while the product is in the wishlist. It starts from the reply's wishlist value,
	 * changes only after a successful add or remove call, and decides which of the two calls the
	 * wishlist tap makes.
	 */
	private boolean wishlist = false;
	@NonNull
	private String addwishlisturl = "";
	@NonNull
	private String removewishlist = "";
	@Nullable
	private TextView reward = null;
	/**
	 * Storefront link taken from the reply's share field. The share text starts with it, so a
	 * share made before the reply arrives carries an empty link.
	 */
	private String frontendurl = "";
	@Nullable
	private ScrollView scrollmain = null;
	@Nullable
	private TextView discounts_head = null;
	@Nullable
	private RelativeLayout reviews = null;
	@Nullable
	private TextView rating = null;
	@Nullable
	private TextView review = null;
	@Nullable
	private TextView writeareview = null;
	@Nullable
	private TextView outofstock = null;
	/**
	 * Cleared when the reply carries an "available" key. While false, the add-to-cart tap does
	 * nothing at all.
	 */
	private boolean proceed = true;
	@Nullable
	private RelativeLayout MageNative_wishlistsection = null;
	@Nullable
	private RelativeLayout similarsection = null;
	@Nullable
	private Ced_FontSetting setting = null;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The product layout is inflated into the frame container of the base activity's layout,
		// so every findViewById call below must come after the inflate on the next lines.
		ViewGroup MageNative_content_frameLayout= (ViewGroup) findViewById(R.id.MageNative_frame_container); //inflate your activity layout here!

		getLayoutInflater().inflate(R.layout.magenative_productview, MageNative_content_frameLayout, true);

		setting = new Ced_FontSetting();
		scrollmain = findViewById(R.id.scrollmain);
		outofstock = findViewById(R.id.outofstock);
		TextView addtowishlist = findViewById(R.id.MageNative_wishlisttext);
		setting.setFontforTextviews(Objects.requireNonNull(outofstock), getResources().getString(R.string.app_font),this);
		setting.setFontforTextviews(addtowishlist,getResources().getString(R.string.app_font),this);
		similarsection = findViewById(R.id.similarsection);
		ced_initialSettings = new Ced_InitialSettings(Ced_ProductView.this);
		showbackbutton();
		showTittle(" ");
		TextView head = findViewById(R.id.head);
		TextView tittle = findViewById(R.id.subtittle);
		setting.setFontforTextviews(head,getResources().getString(R.string.app_font),this);
		setting.setFontforTextviews(tittle,getResources().getString(R.string.app_font),this);

		RelativeLayout share_product = findViewById(R.id.MageNative_sharesection);
		MageNative_wishlistsection = findViewById(R.id.MageNative_wishlistsection);
		reward = findViewById(R.id.reward);
		reviews = findViewById(R.id.reviews);
		discounts_head = findViewById(R.id.discounts_head);
		TextView sharetext = findViewById(R.id.MageNative_sharetext);
		setting.setFontforTextviews(sharetext,getResources().getString(R.string.app_font),this);
		setting.setFontforTextviews(Objects.requireNonNull(discounts_head),getResources().getString(R.string.app_font),this);

		MageNative_productimages = findViewById(R.id.MageNative_productimages);
		MageNative_indicator = findViewById(R.id.MageNative_indicator);
		MageNative_normalprice = findViewById(R.id.MageNative_normalprice);
		MageNative_specialprice = findViewById(R.id.MageNative_specialprice);
		setting.setFontforTextviews(MageNative_specialprice,getResources().getString(R.string.app_font),this);
		setting.setFontforTextviews(MageNative_normalprice,getResources().getString(R.string.app_font),this);
		product_id = findViewById(R.id.product_id);
		MageNative_productname = findViewById(R.id.MageNative_productname);
		setting.setFontforTextviews(MageNative_productname,getResources().getString(R.string.app_font),this);
		dynamic_fields_section = findViewById(R.id.dynamic_fields_section);
		description = findViewById(R.id.description);
		specification = findViewById(R.id.specification);

		MageNative_wishlist = findViewById(R.id.MageNative_wishlist);
		discountsection = findViewById(R.id.discountsection);
		TextView MageNative_upquant = findViewById(R.id.MageNative_upquant);
		buynow = findViewById(R.id.MageNative_buynow);
		TextView MageNative_downquant = findViewById(R.id.MageNative_downquant);
		rating = findViewById(R.id.rating);
		review = findViewById(R.id.review);
		writeareview = findViewById(R.id.writeareview);
		addtocart = findViewById(R.id.addtocart);
		products = findViewById(R.id.products);
		// Related products scroll sideways in a single row; the adapter is set only when the reply
		// has related products.
		products.setHasFixedSize(true);
		products.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
		// Both collections must exist before the product reply is handled, because
		// createProductView adds to them without null checks.
		urls = new ArrayList<>();
		selectvaluedata = new HashMap<>();

		// The settings colour is prefixed with "#", so it must be hex digits without that sign; a
		// value Color.parseColor cannot read throws and stops onCreate here.
		addtocart.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));

        // Query parameters are appended with "&". When there is no product_id extra (a scan sends
        // only the sku), id is taken from the product answer.
        url = getResources().getString(R.string.base_url) + "magenative/product/get";
        // When both extras are present both parameters are sent, sku first and product_id second.
        if(getIntent().hasExtra("sku"))
		{
            String sku = getIntent().getStringExtra("sku");
            url = url + "&sku=" + sku;
        }
		if(getIntent().hasExtra("product_id"))
		{
			id = getIntent().getStringExtra("product_id");
			url = url + "&product_id=" + id;
		}

        // Cart and wishlist endpoints are fixed here; add-to-cart may still gain a tracking
        // parameter when it is sent.
        addtocarturl = getResources().getString(R.string.base_url) + "magenative/cart/add";
        addwishlisturl = getResources().getString(R.string.base_url) + "magenative/wishlist/add";
        removewishlist = getResources().getString(R.string.base_url) + "magenative/wishlist";
        management = new Ced_Session_Management(Ced_ProductView.this);

		String encode = "";

		// With an affiliate tracking code the share label changes, and "tracking=" plus the code
		// is Base64-encoded once here for use in every later share. Base64.DEFAULT ends its output
		// with a line break, so the encoded part carries one.
		if(management.get_affiliate_tracking_code() != null)
		{
			sharetext.setText(getResources().getString(R.string.affiliateshare));
			String enco = "tracking=" + management.get_affiliate_tracking_code();

			byte[] utf =new byte[0];
			try
			{
				utf = enco.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			encode = Base64.encodeToString(utf, Base64.DEFAULT);
		}

		// A final copy is needed so the share listener below can capture the encoded tracking
		// text.
		final String finalenco = encode;

		share_product.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Builds a plain-text share whose body is the storefront link followed by a pid
				// parameter holding "app_share=" plus the id in Base64. The tracking code is
				// checked again at tap time, and when present the encoded tracking text is
				// appended after the encoded id.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				String shareBody = frontendurl;
				String idencode = "app_share=" + id;
				byte[] pid = new byte[0];
				try
				{
					pid = idencode.getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				final String base64 = Base64.encodeToString(pid, Base64.DEFAULT);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

				if(management.get_affiliate_tracking_code() != null)
				{
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "?pid=" + base64 + "pid=" + finalenco);
				}
				else
				{
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "?pid=" + base64);
				}
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.shareproduct)));
			}
		});

		// Starts loading the product; prices, options and the rest of the screen are filled only
		// when the reply reaches createProductView.
		createProductViewRequest();

		MageNative_upquant.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The quantity lives only as the text of buynow, and parsing expects a whole
				// number there. Example: "3" becomes 4 and is shown. The count > 0 branch only
				// matters on int overflow, where Integer.MAX_VALUE plus one wraps negative and the
				// text resets to "1".
				int count = Integer.parseInt(buynow.getText().toString());
				count++;
				String quantity = String.valueOf(count);
				if(count > 0)
				{
					buynow.setText(quantity);
				}
				else
				{
					buynow.setText("1");
				}
			}
		});

		MageNative_downquant.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Example: "2" becomes 1 and is shown; "1" would become 0, so the text is held at
				// "1" and the quantity never drops below one.
				int i = Integer.parseInt(buynow.getText().toString());
				i--;
				if(i > 0)
				{
					String quantity = String.valueOf(i);
					buynow.setText(quantity);
				}
				else
				{
					buynow.setText("1");
				}

			}
		});

		Objects.requireNonNull(addtocart).setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v)
			{
				// Each option row is a LinearLayout whose children 0 to 3 are the key, type,
				// required flag and data layout; the data layout's child 0 is the label and child
				// 1 the input. The row layouts inflated in createProductView must keep this child
				// order or the casts below fail.
				if(proceed)
				{
					// Insertion order is kept, so the post sends product_id, then quantity, then
					// option entries in row order.
					LinkedHashMap<String, String> post = new LinkedHashMap<>();
					post.put("product_id",id);
					post.put("quantity",buynow.getText().toString());
					if(dynamic_fields_section.getChildCount() > 0)
					{
						for (int i = 0; i < dynamic_fields_section.getChildCount(); i++)
						{
							// A failed cast or lookup in one row is only printed; that option is
							// left out while the other rows are still read and the request is
							// still sent.
							try
							{
								LinearLayout linearLayout = (LinearLayout) dynamic_fields_section.getChildAt(i);
								TextView key = (TextView) linearLayout.getChildAt(0);
								TextView type = (TextView) linearLayout.getChildAt(1);
								TextView required = (TextView) linearLayout.getChildAt(2);
								LinearLayout data = (LinearLayout) linearLayout.getChildAt(3);
								TextView label = (TextView) data.getChildAt(0);
								Log.i("type",""+type.getText().toString());

								if(type.getText().toString().equals("select"))
								{
									Spinner select = (Spinner) data.getChildAt(1);
									// Select rows have no required check, since a spinner with
									// values always has one selected. A select row with an empty
									// value list has no adapter, so getSelectedItem is null and
									// the lookup key becomes "null" followed by the key.
									post.put("option["+key.getText().toString()+"]",selectvaluedata.get(select.getSelectedItem() + key.getText().toString() ));
								}
								if(type.getText().toString().equals("radio"))
								{
									RadioGroup radioGroup = (RadioGroup) data.getChildAt(1);
									// The required flag is the reply's text compared with "true";
									// any other text, such as "1", makes the option optional.
									if(required.getText().toString().equals("true"))
									{
										if( radioGroup.getCheckedRadioButtonId() == View.NO_ID)
										{
										   // no radio buttons are checked
											Toast.makeText(Ced_ProductView.this,getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString(),Toast.LENGTH_LONG).show();;
											// return ends the tap at the first missing required
											// value, so nothing is sent.
											return;
										}
										else
										{
											RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
											// The checked button's shown name plus the option key
											// rebuilds the selectvaluedata key, giving the value
											// id that is posted.
											post.put("option["+key.getText().toString()+"]",selectvaluedata.get(radioButton.getText()+key.getText().toString() ));
										}
									}
									else
									{
										if( radioGroup.getCheckedRadioButtonId() == View.NO_ID)
										{
											// no radio buttons are checked
										}
										else
										{
											RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
											Log.i("radiotext",""+radioButton.getText());
											post.put("option["+key.getText().toString()+"]",selectvaluedata.get(radioButton.getText()+key.getText().toString() ));
										}
									}
								}
								// Each checked box adds an indexed entry. Example: boxes one and
								// three of option 7 checked give option[7][0] and option[7][1].
								// There is no required check here, so with nothing checked the
								// option is simply not sent.
								if(type.getText().toString().equals("checkbox"))
								{
									LinearLayout checkbox = (LinearLayout) data.getChildAt(1);
									int count = 0;
									for (int k = 0; k<checkbox.getChildCount();k++)
									{
										CheckBox check = (CheckBox) checkbox.getChildAt(k);
										if(check.isChecked())
										{
											post.put("option["+key.getText().toString()+"]["+count+"]",selectvaluedata.get(check.getText().toString()+key.getText().toString() ));
											count++;
										}
									}
								}
								// Text and textarea rows share one layout and one branch; a
								// required empty field gets an inline error and focus, and the tap
								// stops.
								if(type.getText().toString().equals("text") || type.getText().toString().equals("textarea"))
								{
									EditText editText = (EditText) data.getChildAt(1);
									if(required.getText().toString().equals("true"))
									{
										if(editText.getText().toString().isEmpty())
										{
											editText.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
											editText.requestFocus();
											return;
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",editText.getText().toString());
										}
									}
									else
									{
										if(!editText.getText().toString().isEmpty())
										{
											post.put("option["+key.getText().toString()+"]",editText.getText().toString());
										}
									}
								}
								// The file layout holds the Base64 text at child 0 and the file
								// name at child 1. The name text "insert file" is treated as no
								// file chosen, so a chosen file that has exactly that name would
								// count as missing.
								if(type.getText().toString().equals("file"))
								{
									LinearLayout fileselect = (LinearLayout) data.getChildAt(1);
									final TextView select = (TextView) fileselect.getChildAt(1);
									TextView encoded = (TextView) fileselect.getChildAt(0);

									if(required.getText().toString().equals("true"))
									{
										if(select.getText().toString().equals("insert file"))
										{
											Toast.makeText(Ced_ProductView.this,getResources().getString(R.string.pleaseselectany) + " "+label.getText().toString(),Toast.LENGTH_LONG).show();
											return;
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",encoded.getText().toString());
										}
									}
									else
									{
										if(select.getText().toString().equals("insert file"))
										{
											// Do nothing
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",encoded.getText().toString());
										}
									}
								}
								// A date row sends the picker's text unchanged, for example a day,
								// month and year joined by dashes.
								if(type.getText().toString().equals("date"))
								{
									EditText datepicker = (EditText) data.getChildAt(1);
									if(required.getText().toString().equals("true"))
									{
										if(datepicker.getText().toString().isEmpty())
										{
											datepicker.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
											datepicker.requestFocus();
											return;
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",datepicker.getText().toString());
										}
									}
									else
									{
										if(!datepicker.getText().toString().isEmpty())
										{
											post.put("option["+key.getText().toString()+"]",datepicker.getText().toString());
										}
									}
								}
								if(type.getText().toString().equals("time"))
								{
									EditText time = (EditText) data.getChildAt(1);
									if(required.getText().toString().equals("true"))
									{
										if(time.getText().toString().isEmpty())
										{
											time.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
											time.requestFocus();
											return;
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",time.getText().toString());
										}
									}
									else
									{
										if(!time.getText().toString().isEmpty())
										{
											post.put("option["+key.getText().toString()+"]",time.getText().toString());
										}
									}
								}
								// Date and time edits sit at children 0 and 2 of the row's
								// RelativeLayout. A required row checks the date first, then the
								// time; an optional row is sent only when both parts are filled,
								// as the date text, a space and the time text.
								if(type.getText().toString().equals("datetime"))
								{
									RelativeLayout relativeLayout = (RelativeLayout) data.getChildAt(1);
									final EditText in_date = (EditText) relativeLayout.getChildAt(0);
									final EditText in_time = (EditText) relativeLayout.getChildAt(2);
									if(required.getText().toString().equals("true"))
									{
										if(in_date.getText().toString().isEmpty())
										{
											in_date.setError(getResources().getString(R.string.pleasefill));
											in_date.requestFocus();
											return;
										}
										else if(in_time.getText().toString().isEmpty())
										{
											in_time.setError(getResources().getString(R.string.pleasefill));
											in_time.requestFocus();
											return;
										}
										else
										{
											post.put("option["+key.getText().toString()+"]",in_date.getText().toString()+" "+in_time.getText().toString());
										}
									}
									else
									{
										if(!in_date.getText().toString().isEmpty() && !in_time.getText().toString().isEmpty())
										{
											post.put("option["+key.getText().toString()+"]",in_date.getText().toString()+" "+in_time.getText().toString());
										}
									}
								}

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						Log.i("dynamic_fields_section",""+post);
					}
					// Reached only when no required check returned early; optional rows left blank
					// add nothing to the post.
					createAddToCartRequest(post);
				}
			}
		});
	}

	/**
	 * Posts the option map to the cart endpoint. A reply whose success text is "true" updates the
	 * shared cart count through update_cart_count, and the message array is then toasted whatever
	 * the success value was. A missing key in the reply throws and skips the toast.
	 */
	private void createAddToCartRequest(final HashMap<String, String> post)
	{
		MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(new Ced_AsyncResponse()
		{
			@Override
			public void processFinish( @NonNull Object output)
			{
				try
				{
					JSONObject object = new JSONObject(output.toString());
					if(object.getString("success").equals("true"))
					{
						String cartcount = object.getString("count");
						update_cart_count(cartcount);
					}
					// The message is a JSON array, so the toast shows its JSON form with brackets
					// and quotes around each entry.
					Toast.makeText(Ced_ProductView.this, "" + object.getJSONArray("message"), Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		},Ced_ProductView.this,"POST",post);
		// A tracking extra on the launching intent is passed on to the cart call as a query
		// parameter; without it the plain endpoint is used.
		if(getIntent().getStringExtra("tracking") != null) {
			String tracking = getIntent().getStringExtra("tracking");
			request.execute(addtocarturl + "&tracking=" + tracking);
		}
		else {
			request.execute(addtocarturl);
		}
	}

	/**
	 * Fetches url and hands the product object to createProductView when the success text is
	 * "true"; any other reply shows its message. A reply that is not valid JSON is only printed,
	 * and the screen stays unfilled.
	 */
	private void createProductViewRequest()
	{
		MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(new Ced_AsyncResponse()
		{
			@Override
			public void processFinish( @NonNull Object output)
			{
				try
				{
					JSONObject object = new JSONObject(output.toString());
					if(object.getString("success").equals("true"))
					{
						createProductView(object.getJSONObject("product"));
					}
					else
					{
						Toast.makeText(Ced_ProductView.this, ""+object.get("message"), Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		},this);
		request.execute(url);
	}

	/**
	 * Fills the screen inside one try block. A missing required key such as share, images, popup,
	 * special, price, name or wishlist throws, and everything after that point is skipped,
	 * including showing scrollmain. Optional parts are guarded by has() checks or their own try
	 * blocks.
	 */
	@SuppressLint("RestrictedApi")
	private void createProductView( @NonNull final JSONObject product)
	{
		try
		{
			// Only the presence of the "available" key matters, not its value: such a product
			// shows the stock text and the add-to-cart tap is blocked.
			if(product.has("available"))
			{
				proceed = false;
				outofstock.setVisibility(View.VISIBLE);
				outofstock.setText(product.getString("stock"));
			}

			frontendurl = product.getString("share");
			// Sku-only launches get their id here, before the share, wishlist, review and
			// add-to-cart code reads it.
			if(id.isEmpty())
			{
				id = product.getString("product_id");
			}
			JSONArray images = product.getJSONArray("images");
			// Example: a popup image plus an images array of two entries gives three slider pages,
			// with the main image first.
			urls.add(product.getString("popup"));
			for (int i=0;i<images.length();i++)
			{
				urls.add(images.getJSONObject(i).getString("popup"));
			}
			Ced_ProductViewImagSlider slider = new Ced_ProductViewImagSlider(getSupportFragmentManager(),urls);
			MageNative_productimages.setAdapter(slider);
			slider.notifyDataSetChanged();
			// The indicator is bound after the adapter is set, so it reads the final page count.
			MageNative_indicator.setViewPager(MageNative_productimages);
			// A special price counts when it is non-empty and not the text "false". Example: price
			// "20" with special "15" shows both, the 20 struck through; special "false" shows only
			// 20 and hides the special view.
			if(!product.getString("special").isEmpty() && !product.getString("special").equals("false"))
			{
				// setPaintFlags replaces all paint flags of the normal price with strike-through
				// alone.
				MageNative_normalprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				MageNative_normalprice.setText(product.getString("price"));
				MageNative_specialprice.setText(product.getString("special"));
			}
			else
			{
				MageNative_normalprice.setText(product.getString("price"));
				MageNative_specialprice.setVisibility(View.GONE);
			}
			MageNative_productname.setText(product.getString("name"));
			setting.setFontforTextviews(reward,getResources().getString(R.string.app_font),this);
			setting.setFontforTextviews(addtocart,getResources().getString(R.string.app_font),this);
			if(product.has("reward"))
			{
				// A reward of "1" gets the singular wording, and any other non-zero value the
				// plural. "null" and "0" get the no-rewards text. The view is hidden below in
				// every case.
				if(!product.getString("reward").equals("null") && !product.getString("reward").equals("0"))
				{
					if(product.getString("reward").equals("1"))
					{
						String reward_text = "you will earn "+product.getString("reward")+" point extra.";
						reward.setText(reward_text);
					}
					else
					{
						String reward_text = "you will earn "+product.getString("reward")+" points extra.";
						reward.setText(reward_text);
					}
				}
				else
				{
					reward.setText(getResources().getString(R.string.norewards));
				}
				reward.setVisibility(View.GONE);
			}
			// The id shown is the resolved one, so sku-only launches also display the id taken
			// from the reply.
			product_id.setText(id);
			if(product.has("options"))
			{
				JSONArray options = product.getJSONArray("options");
				if(options.length() > 0)
				{
					// Looks up the platform checkbox drawable by name once for every checkbox row;
					// getIdentifier returns 0 when the name is not found.
					int resId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
					for (int i=0;i<options.length();i++)
					{
						JSONObject object = options.getJSONObject(i);
						String type = object.getString("type");
						// Each type is tested with its own if, so an option can match at most one
						// branch and an unknown type adds no row.
						if(type.equals("select"))
						{
							View select = View.inflate(Ced_ProductView.this,R.layout.select,null);
							final Spinner spinner = (Spinner) select.findViewById(R.id.select);
							TextView label = select.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);

							TextView key = select.findViewById(R.id.key);
							TextView mtype = select.findViewById(R.id.type);
							TextView required = select.findViewById(R.id.required);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							label.setText(object.getString("name"));
							// Select, radio and checkbox rows are added only when the option has a
							// product_option_value key; with an empty array the row still appears
							// but offers no choices.
							if(object.has("product_option_value"))
							{
								JSONArray array =  object.getJSONArray("product_option_value");
								if(array.length() > 0)
								{
									ArrayList<String> name = new ArrayList<>();
									for (int k=0;k<array.length();k++)
									{
										JSONObject optionValue = array.getJSONObject(k);
										name.add(optionValue.getString("name"));
										// Stores the same name-plus-option-id key that the
										// add-to-cart tap rebuilds from the spinner's selected
										// text.
										selectvaluedata.put(optionValue.getString("name")+object.getString("product_option_id"),optionValue.getString("product_option_value_id"));
									}
									spinner.setAdapter(new ArrayAdapter<>(Ced_ProductView.this,android.R.layout.simple_list_item_1,name));
								}
								dynamic_fields_section.addView(select);
							}
						}
						if(type.equals("radio"))
						{
							View radio = View.inflate(Ced_ProductView.this,R.layout.radio,null);
							final RadioGroup radioGroup = radio.findViewById(R.id.radio);
							TextView label = radio.findViewById(R.id.label);
							TextView key = radio.findViewById(R.id.key);
							TextView mtype = radio.findViewById(R.id.type);
							TextView required = radio.findViewById(R.id.required);

							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							label.setText(object.getString("name"));
							if(object.has("product_option_value"))
							{
								JSONArray array =  object.getJSONArray("product_option_value");
								if(array.length() > 0)
								{
									for (int k=0;k<array.length();k++)
									{
										JSONObject optionValue = array.getJSONObject(k);
										AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(Ced_ProductView.this);
										// Checked and unchecked states are both tinted black, so
										// the button colour does not depend on the theme.
										ColorStateList colorStateList = new ColorStateList(
												new int[][]{
														new int[]{-android.R.attr.state_checked},
														new int[]{android.R.attr.state_checked},
												},
												new int[] {
														Color.BLACK,
														Color.BLACK,
												}
										);
										appCompatRadioButton.setSupportButtonTintList(colorStateList);
										appCompatRadioButton.setText(optionValue.getString("name"));
										// The button text and this map key must use the same name,
										// because the add-to-cart tap looks the value id up from
										// the button's text.
										selectvaluedata.put(optionValue.getString("name")+object.getString("product_option_id"),optionValue.getString("product_option_value_id"));
										radioGroup.addView(appCompatRadioButton);
									}
								}
								dynamic_fields_section.addView(radio);
							}
						}
						if(type.equals("checkbox"))
						{
							View checkBox = View.inflate(Ced_ProductView.this,R.layout.checkbox,null);
							final LinearLayout checkboxlayout = checkBox.findViewById(R.id.checkbox);
							TextView label = checkBox.findViewById(R.id.label);
							TextView key = checkBox.findViewById(R.id.key);
							TextView mtype = checkBox.findViewById(R.id.type);
							TextView required = checkBox.findViewById(R.id.required);

							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							label.setText(object.getString("name"));
							if(object.has("product_option_value"))
							{
								JSONArray array =  object.getJSONArray("product_option_value");
								if(array.length() > 0)
								{
									for (int k=0;k<array.length();k++)
									{
										JSONObject optionValue = array.getJSONObject(k);

										CheckBox c = new CheckBox(Ced_ProductView.this);
										c.setText(optionValue.getString("name"));
										c.setButtonDrawable(resId);
										// Same key scheme as the radio rows; the checkbox's text
										// is what the add-to-cart tap uses to find the value id.
										selectvaluedata.put(optionValue.getString("name")+object.getString("product_option_id"),optionValue.getString("product_option_value_id"));
										checkboxlayout.addView(c);
									}
								}
								dynamic_fields_section.addView(checkBox);
							}
						}
						// Text and textarea share the text layout; the key, type and required
						// views are what the add-to-cart tap reads back.
						if(type.equals("text") || type.equals("textarea"))
						{
							View text = View.inflate(Ced_ProductView.this,R.layout.text,null);
							TextView key = text.findViewById(R.id.key);
							TextView mtype = text.findViewById(R.id.type);
							TextView required = text.findViewById(R.id.required);

							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							TextView label = text.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							label.setText(object.getString("name"));
							dynamic_fields_section.addView(text);
						}
						if(type.equals("file"))
						{
							View file = View.inflate(Ced_ProductView.this,R.layout.file,null);
							final TextView finalSelecteditem = file.findViewById(R.id.selecteditem);
							final TextView finalEcodedstring = file.findViewById(R.id.ecodedstring);
							TextView browse = file.findViewById(R.id.browse);
							TextView label = file.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							TextView key = file.findViewById(R.id.key);
							TextView mtype = file.findViewById(R.id.type);
							TextView required = file.findViewById(R.id.required);

							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							label.setText(object.getString("name"));

							// Points uploadeddoc and ecoded at this row first, so the chosen file
							// lands in the row whose browse was tapped. Without both storage
							// grants it asks for them, or only shows a toast when a rationale is
							// due for both; with grants it opens a chooser for any openable
							// content. Request code 1 is used for both the permission request and
							// the chooser.
							browse.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									uploadeddoc = finalSelecteditem;
									ecoded = finalEcodedstring;

									if (writeresult != PackageManager.PERMISSION_GRANTED || readresult != PackageManager.PERMISSION_GRANTED)
									{
										if (ActivityCompat.shouldShowRequestPermissionRationale(Ced_ProductView.this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(Ced_ProductView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
										{
											Toast.makeText(Ced_ProductView.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
										}
										else
										{
											ActivityCompat.requestPermissions(Ced_ProductView.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
										}
									}
									else
									{
										Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
										intent.setType("*/*");
										intent.addCategory(Intent.CATEGORY_OPENABLE);

										try
										{
											startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
										}
										catch (ActivityNotFoundException e)
										{
											e.printStackTrace();
											Toast.makeText(Ced_ProductView.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
							dynamic_fields_section.addView(file);
						}
						if(type.equals("date"))
						{
							View date = View.inflate(Ced_ProductView.this,R.layout.date,null);
							final EditText finalDatepicker = date.findViewById(R.id.datepicker);
							TextView key = date.findViewById(R.id.key);
							TextView mtype = date.findViewById(R.id.type);
							TextView required = date.findViewById(R.id.required);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							finalDatepicker.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Opens at today's date. The callback's month is 0-based, so 1
									// is added, and nothing is zero-padded: the tenth day of the
									// third month is written as "10-3-" followed by the year.
									final Calendar c = Calendar.getInstance();
									int mYear = c.get(Calendar.YEAR); // current year
									int mMonth = c.get(Calendar.MONTH); // current month
									int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
									// date picker dialog
									DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_ProductView.this,
											new DatePickerDialog.OnDateSetListener()
											{
												@Override
												public void onDateSet(DatePicker view, int year,
																	  final int monthOfYear, int dayOfMonth)
												{
													// set day of month , month and year value in the edit text
													finalDatepicker.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
												}
											}, mYear, mMonth, mDay);
									datePickerDialog.show();
								}
							});
							TextView label = date.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							label.setText(object.getString("name"));
							dynamic_fields_section.addView(date);
						}
						if(type.equals("time"))
						{
							View timeRow = View.inflate(Ced_ProductView.this,R.layout.time,null);
							final EditText finalTimepicker = timeRow.findViewById(R.id.timepicker);
							TextView key = timeRow.findViewById(R.id.key);
							TextView mtype = timeRow.findViewById(R.id.type);
							TextView required = timeRow.findViewById(R.id.required);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							finalTimepicker.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Get Current Time
									final Calendar c = Calendar.getInstance();
									// The dialog shows a 12-hour clock, but the text is written
									// from the 24-hour values without padding. Example: 2:05 in
									// the afternoon becomes "14:5".
									int mHour = c.get(Calendar.HOUR_OF_DAY);
									int mMinute = c.get(Calendar.MINUTE);
									// Launch Time Picker Dialog
									TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_ProductView.this,
											new TimePickerDialog.OnTimeSetListener()
											{

												@Override
												public void onTimeSet(TimePicker view, int hourOfDay,
																	  int minute)
												{
													// Display Selected time in textbox
													finalTimepicker.setText(hourOfDay + ":" + minute);
												}
											}, mHour, mMinute, false);
									timePickerDialog.show();
								}
							});
							TextView label = timeRow.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							label.setText(object.getString("name"));
							dynamic_fields_section.addView(timeRow);
						}
						if(type.equals("datetime"))
						{
							View date = View.inflate(Ced_ProductView.this,R.layout.datetime,null);
							Button buttonDate = date.findViewById(R.id.btn_date);
							Button buttonTime = date.findViewById(R.id.btn_time);
							// Both picker buttons use the same settings colour as the add-to-cart
							// button, with the same "#" prefix rule.
							buttonTime.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));
							buttonDate.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));
							final EditText finalTxtDate = date.findViewById(R.id.in_date);
							final EditText finalTxtTime = date.findViewById(R.id.in_time);
							TextView key = date.findViewById(R.id.key);
							TextView mtype = date.findViewById(R.id.type);
							TextView required = date.findViewById(R.id.required);
							key.setText(object.getString("product_option_id"));
							required.setText(object.getString("required"));
							mtype.setText(type);
							// Date Button Click listener
							buttonDate.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Get Current Date
									final Calendar c = Calendar.getInstance();
									int mYear = c.get(Calendar.YEAR);
									int mMonth = c.get(Calendar.MONTH);
									int mDay = c.get(Calendar.DAY_OF_MONTH);


									// Same day-month-year text as the date rows, written into the
									// date edit that the add-to-cart tap reads at child 0.
									DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_ProductView.this,
											new DatePickerDialog.OnDateSetListener() {

												@Override
												public void onDateSet(DatePicker view, int year,
																	  int monthOfYear, int dayOfMonth) {
													// Display Selected date in textbox
													finalTxtDate.setText(dayOfMonth + "-"
															+ (monthOfYear + 1) + "-" + year);

												}
											}, mYear, mMonth, mDay);
									datePickerDialog.show();
								}
							});
							buttonTime.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Get Current Time
									final Calendar c = Calendar.getInstance();
									int mHour = c.get(Calendar.HOUR_OF_DAY);
									int mMinute = c.get(Calendar.MINUTE);
									// Launch Time Picker Dialog
									TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_ProductView.this,
											new TimePickerDialog.OnTimeSetListener()
											{

												@Override
												public void onTimeSet(TimePicker view, int hourOfDay,
																	  int minute)
												{
													// Display Selected time in textbox
													finalTxtTime.setText(hourOfDay + ":" + minute);
												}
											}, mHour, mMinute, false);
									timePickerDialog.show();
								}
							});
							TextView label = date.findViewById(R.id.label);
							setting.setFontforTextviews(label,getResources().getString(R.string.app_font), Ced_ProductView.this);
							label.setText(object.getString("name"));
							dynamic_fields_section.addView(date);
						}
					}
				}
			}

			setting.setFontforTextviews(description,getResources().getString(R.string.app_font),this);
			// Sends the product's description text to Ced_Product_Description. A missing
			// description key throws inside the tap and is only printed, so nothing opens.
			description.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent(Ced_ProductView.this,Ced_Product_Description.class);
						if(product.getString("description").equals(" ") && product.getString("description") == null)
                        {
                            intent.putExtra("description",product.getString(""));
                        }
						else
                        {
                            intent.putExtra("description",product.getString("description"));
                        }
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			setting.setFontforTextviews(specification,getResources().getString(R.string.app_font),this);
			// Sends the attribute_groups array as JSON text to Ced_Product_Specification; an empty
			// array shows a toast, and a missing key is only printed.
			specification.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
                    {
                    	if(product.getJSONArray("attribute_groups").length() > 0)
						{
							Log.i("attribute_groups","IN");
							 JSONArray attributes_group = product.getJSONArray("attribute_groups");
							 Intent intent = new Intent(Ced_ProductView.this,Ced_Product_Specification.class);
							 Log.i("attributes_group",""+attributes_group);
							 intent.putExtra("attribute_groups",attributes_group.toString());
							 startActivity(intent);
                        }
                    	else
						{
							Toast.makeText(Ced_ProductView.this,"No Specification",Toast.LENGTH_LONG).show();
						}
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
				}
			});

			// getBoolean accepts a JSON boolean or the text "true" or "false"; a missing key
			// throws here and skips the rest of the screen.
			if(product.getBoolean("wishlist"))
			{
				MageNative_wishlist.setImageResource(R.drawable.wishred);
				wishlist = true;
			}

			// Logged-in users toggle by the current flag, remove when set and add when not; others
			// only get a toast, and no call is made.
			MageNative_wishlistsection.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(management.isLoggedIn())
					{
						if(wishlist)
						{
							removewishlistFucntion();
						}
						else
						{
							addwishlistFucntion();
						}
					}
					else
					{
						Toast.makeText(Ced_ProductView.this, "Please Login First", Toast.LENGTH_LONG).show();
					}
				}
			});

			// Each discount becomes one line such as "Buy 5@ 9" for quantity 5 and price 9; with
			// no discounts the heading is hidden.
			if(product.has("discounts"))
			{
				JSONArray arraydiscounts = product.getJSONArray("discounts");
				if(arraydiscounts.length() > 0)
				{
					for (int j=0;j<arraydiscounts.length();j++)
					{
						TextView discounts = new TextView(Ced_ProductView.this);
						setting.setFontforTextviews(discounts,getResources().getString(R.string.app_font),this);
						discounts.setText("Buy "+arraydiscounts.getJSONObject(j).getString("quantity")+"@ "+arraydiscounts.getJSONObject(j).getString("price"));
						discountsection.addView(discounts);
					}
				}
				else
				{
					discounts_head.setVisibility(View.GONE);
				}
			}
			else
			{
				discounts_head.setVisibility(View.GONE);
			}

			// The write-a-review link shows for logged-in users, and onResume shows it again after
			// a login. A tap opens the review list when logged in, or when review_guest is true
			// for guests.
			if(product.has("review"))
			{
				try
				{
					final JSONObject reviewobject = product.getJSONObject("review");
					if (management.isLoggedIn())
					{
						writeareview.setVisibility(View.VISIBLE);
					}
					setting.setFontforTextviews(writeareview,getResources().getString(R.string.app_font),Ced_ProductView.this);
					writeareview.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								if(management.isLoggedIn())
								{
									openReviewList(id);
								}
								else
								{
									if(reviewobject.getBoolean("review_guest"))
									{
										openReviewList(id);
									}
									else
									{
										Toast.makeText(Ced_ProductView.this,"Review By Guest is anot allowed!",Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
					// A rating of "0" hides the whole review block; otherwise the review count and
					// rating texts are shown.
					if(reviewobject.getString("rating").equals("0"))
					{
						reviews.setVisibility(View.GONE);
					}
					else
					{
						setting.setFontforTextviews(review,getResources().getString(R.string.app_font),this);
						setting.setFontforTextviews(rating,getResources().getString(R.string.app_font),this);
						review.setText(reviewobject.getString("reviews"));
						rating.setText(reviewobject.getString("rating"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Related products have their own try block, so a missing related_products key does
			// not stop scrollmain from being shown below.
			try
			{
				JSONArray similarproducts = product.getJSONArray("related_products");
				if(similarproducts.length() > 0)
				{
					similarsection.setVisibility(View.VISIBLE);
					if(similarproducts.length() > 0)
					{
						Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(Ced_ProductView.this,similarproducts,"from_product_view");
						products.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reached only when every required key above was present, so a broken reply leaves the
			// content hidden.
			scrollmain.setVisibility(View.VISIBLE);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the review list for the given id, passing the product name currently shown so that
	 * screen can use it.
	 */
	private void openReviewList(String id) {
		try {
			Intent intent = new Intent(Ced_ProductView.this, Ced_ReviewListing.class);
			intent.putExtra("id", id);
			intent.putExtra("name", MageNative_productname.getText().toString());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the id under "remove". On success it clears the flag, restores the plain icon and,
	 * when the listing's position map holds this id, rewrites that list entry with is_wishlist
	 * "false". The entry is removed and re-added at the same index, so list order is kept.
	 */
	private void removewishlistFucntion()
    {
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("remove",id);
        MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(new Ced_AsyncResponse()
        {
            @Override
            public void processFinish( @NonNull Object output)
            {
                try
                {
                    JSONObject data = new JSONObject(output.toString());
                    if(data.getBoolean("success"))
                    {
                        Toast.makeText(Ced_ProductView.this,data.getString("message"),Toast.LENGTH_LONG).show();
                        wishlist = false;
                        MageNative_wishlist.setImageResource(R.drawable.wish);
						if(Ced_ProductListing.productID_position != null && Objects.requireNonNull(Ced_ProductListing.productID_position).containsKey(id)) {
							// The position map stores Integer values, unboxed here to index the
							// shared list.
							int p = Objects.requireNonNull(Ced_ProductListing.productID_position).get(id);
							try {
								HashMap<String, String> element = Objects.requireNonNull(Ced_ProductListing.arraylist).get(p);
									element.put("is_wishlist", "false");
									Objects.requireNonNull(Ced_ProductListing.arraylist).remove(p);
									Objects.requireNonNull(Ced_ProductListing.arraylist).add(p, element);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

                    }
                    else
                    {
                        Toast.makeText(Ced_ProductView.this,""+data.get("message"),Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },this,"POST",postdata);
        request.execute(removewishlist);
    }

    /**
     * Posts the id as product_id. On success it sets the flag, shows the red icon and marks the
     * listing entry with is_wishlist "true" when the listing's position map holds this id.
     */
    private void addwishlistFucntion()
    {
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("product_id",id);
        MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(new Ced_AsyncResponse()
        {
            @Override
            public void processFinish( @NonNull Object output)
            {
                try
                {
                    JSONObject data = new JSONObject(output.toString());
                    if(data.getBoolean("success"))
                    {
                        Toast.makeText(Ced_ProductView.this,data.getString("message"),Toast.LENGTH_LONG).show();
                        wishlist = true;
                        MageNative_wishlist.setImageResource(R.drawable.wishred);
                        if(Ced_ProductListing.productID_position != null && Objects.requireNonNull(Ced_ProductListing.productID_position).containsKey(id)) {
							int p = Objects.requireNonNull(Ced_ProductListing.productID_position).get(id);
							try {
								HashMap<String, String> element = Objects.requireNonNull(Ced_ProductListing.arraylist).get(p);
									element.put("is_wishlist", "true");
									Objects.requireNonNull(Ced_ProductListing.arraylist).remove(p);
									Objects.requireNonNull(Ced_ProductListing.arraylist).add(p, element);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }
                    else
                    {
                        Toast.makeText(Ced_ProductView.this,""+data.get("message"),Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },this,"POST",postdata);
        request.execute(addwishlisturl);
    }

    /**
     * Redraws the menu so the cart badge reflects the latest count, shows the review link after a
     * login, and refreshes both storage permission results for the next browse tap.
     */
    @Override
	public void onResume()
	{
		this.invalidateOptionsMenu();
		if(Objects.requireNonNull(management).isLoggedIn())
		{
			writeareview.setVisibility(View.VISIBLE);
		}
		writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		super.onResume();
	}

	/**
	 * The request code is not compared, so any permission result whose first entry is a grant
	 * opens the file chooser.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		// Only the first of the two requested permissions, reading storage, is checked.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try
				{
					startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(Ced_ProductView.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * Only the result code is checked. Example: a chosen path ending in "docs/a.pdf" shows "a.pdf"
	 * in the row's name view, and the file's Base64 text goes into the row's encoded view. A null
	 * uri or path throws and is only printed, leaving the row unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			try
			{
				Uri fileuri = data.getData();
				File file = new File(Objects.requireNonNull(FileChooser.getPath(Ced_ProductView.this,Objects.requireNonNull(fileuri))));
				String path[] = Objects.requireNonNull(FileChooser.getPath(this, fileuri)).split("/");
				Log.i("pathfile",""+FileChooser.getPath(this,fileuri));
				Objects.requireNonNull(uploadeddoc).setText(path[path.length - 1]);
				// The whole file is held in memory, encoded, and later posted as the option value.
				String encodedString = Base64.encodeToString(loadFile(file), Base64.DEFAULT);
				Objects.requireNonNull(ecoded).setText(encodedString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the whole file into one array sized from its length. Example: a 10-byte file read as 6
	 * then 4 bytes fills the array; if the stream ends early, read returns -1, the loop stops
	 * short and an IOException is thrown. The stream is closed by the try-with-resources in every
	 * case.
	 */
	@NonNull
	private byte[] loadFile( @NonNull File file) throws IOException
	{
		try (InputStream is = new FileInputStream(file))
		{
			long length = file.length();
			// creates array (assumes file length<=size of int)
			byte[] bytes = new byte[(int)length];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
			{
				offset += numRead;
			}
			// Ensures all the bytes have been read in
			if (offset < bytes.length)
			{
				throw new IOException("Could not completely read file "+file.getName());
			}
			return bytes;
		}
	}

	/**
	 * The cart badge shows MainActivity.latestcartcount, or "0" while it is "no_count". Tapping
	 * the badge opens the cart listing as single-top with the slide animations.
	 */
	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_product, menu);
		final MenuItem menuItem = menu.findItem(R.id.MageNative_action_cart);
		menuItem.setActionView(R.layout.magenative_feed_update_count);
		final View view = menuItem.getActionView();
		if(MainActivity.latestcartcount.equals("no_count"))
			((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText("0");
		else
			((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText(MainActivity.latestcartcount);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
			}
		});

		return true;
	}

	/**
	 * Stores the new count in the shared field and redraws the menu, so onCreateOptionsMenu shows
	 * it in the badge.
	 */
	@Override
	protected void update_cart_count(String s)
	{
		MainActivity.latestcartcount = s;
		this.invalidateOptionsMenu();
	}
}
