/*
 * Checks the catalogue screens, each reached the way a user reaches it. It covers a listing with
 * its paging, sort and filter, and a listing that keeps its products after another one closes. It
 * also covers an empty listing, search suggestions and results, a scan by SKU, the product page
 * with its sub-screens, and a picked file on a product page. Helpers open a listing by cat_id,
 * open search from the home menu, read grid titles, and pick a sort from the latest dialog.
 * Results are read from views built by the screens' adapters, and the tests go on once the
 * expected counts or texts appear.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_CircleCedPageIndicator;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Product_Description;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Product_Specification;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Search;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Searchview;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ShowZoomImageFragment;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ZoomImagePagerActivity;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7-10: listing, search, barcode scan and the product page, from the screens users reach them by. */
public class CatalogueTest extends ShopTest {

    private static Ced_ProductListing listing(Activity from, String catId) {
        // The cat_name is always "Electronics", whatever cat_id is passed.
        Intent tap = new Intent(from, Ced_ProductListing.class).putExtra("cat_id", catId).putExtra("cat_name", "Electronics");
        return Robolectric.buildActivity(Ced_ProductListing.class, tap).setup().get();
    }

    /** The product names of a grid, each row built by its adapter. */
    static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Takes the first text of each row, which is the product name.
            out.add(texts(grid.getAdapter().getView(i, null, grid)).get(0));
        }
        return out;
    }

    static void pickSort(String label) {
        // The sort choices are in the list of the dialog most recently opened by the sort section.
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.MageNative_sortlistview);
        for (int i = 0; i < sorts.getAdapter().getCount(); i++) {
            View row = sorts.getAdapter().getView(i, null, sorts);
            if (texts(row).contains(label)) {
                sorts.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no sort " + label);
    }

    @Test
    public void listingPagesSortsAndFiltersACategory() {
        Ced_ProductListing listing = listing(home(), "20");
        GridView grid = listing.findViewById(R.id.grid);
        // page 1 holds 4 products, page 2 the fifth, page 3 is empty and paging stops
        waitFor("both pages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        settle();
        assertEquals(List.of("Smartphone X", "Budget Phone", "Ultrabook 14", "Gaming Laptop", "Wireless Earbuds"), titles(grid));
        View first = grid.getAdapter().getView(0, null, grid);
        // A row shows the name, then the two prices, then one more text.
        assertEquals(List.of("Smartphone X", "$499.00", "$449.00", "40"), texts(first));
        ImageView heart = first.findViewById(R.id.wishlist);
        // The heart starts from the like drawable.
        assertEquals(R.drawable.like, shadowOf(heart.getDrawable()).getCreatedFromResId());

        listing.findViewById(R.id.MageNative_sortsection).performClick();
        pickSort("Price (High > Low)");
        waitFor("sorted list", () -> grid.getAdapter().getCount() > 0 && titles(grid).get(0).equals("Gaming Laptop"));
        settle();
        // The sort reorders all five products.
        assertEquals(List.of("Gaming Laptop", "Ultrabook 14", "Smartphone X", "Budget Phone", "Wireless Earbuds"), titles(grid));

        listing.findViewById(R.id.MageNative_filtersection).performClick();
        // The filter section shows the filter panel.
        assertEquals(View.VISIBLE, listing.findViewById(R.id.mainview).getVisibility());
        // The checkbox with id 6 is the one labelled "Volt".
        CheckBox volt = listing.findViewById(6);
        assertEquals("Volt", volt.getText().toString());
        volt.performClick();
        listing.findViewById(R.id.MageNative_applyfilter).performClick();
        // Applying the filter leaves three products.
        waitFor("filtered list", () -> grid.getAdapter().getCount() == 3);
        settle();
        // the sort stays with the filter
        assertEquals(List.of("Gaming Laptop", "Budget Phone", "Wireless Earbuds"), titles(grid));
    }

    @Test
    public void listingKeepsItsProductsWhenAnotherOpenedFromItCloses() {
        home();
        // This listing is opened without a cat_name.
        Intent phones = new Intent(RuntimeEnvironment.getApplication(), Ced_ProductListing.class).putExtra("cat_id", "26");
        ActivityController<Ced_ProductListing> first = Robolectric.buildActivity(Ced_ProductListing.class, phones).setup();
        GridView grid = first.get().findViewById(R.id.grid);
        waitFor("the phones", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        settle();
        List<String> shown = titles(grid);
        // The first listing is paused and stopped while a second listing, opened from it, loads
        // the laptops.
        first.pause().stop();
        GridView laptops = listing(first.get(), "27").findViewById(R.id.grid);
        waitFor("the laptops", () -> laptops.getAdapter() != null && laptops.getAdapter().getCount() > 0);
        settle();
        // Back on the first listing, its grid must still show the phones it had.
        first.restart().resume();
        assertEquals(shown, titles(grid));
    }

    @Test
    public void emptyFirstListingPageToastsAndCloses() {
        Ced_HomePage home = home();
        // Switches the store before the listing opens, so the listing asks for store 1.
        new Ced_InitialSettings(home).set_store("1");
        // store 1 carries no laptops
        Ced_ProductListing listing = listing(home, "27");
        // An empty first page makes the listing toast and finish.
        waitFor("the listing to close", listing::isFinishing);
        assertEquals(listing.getString(R.string.noproducts), ShadowToast.getTextOfLatestToast());
    }

    private static Ced_Search search() {
        Ced_HomePage home = home();
        // Search is opened from the home page's menu item.
        shadowOf(home).clickMenuItem(R.id.MageNative_action_search);
        return next(home, Ced_Search.class);
    }

    private static Ced_Searchview results(Ced_Search search, String term) {
        AutoCompleteTextView field = search.findViewById(R.id.MageNative_editText1);
        field.setText(term);
        // Sends the search action from the keyboard, which opens the results screen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return next(search, Ced_Searchview.class);
    }

    @Test
    public void searchSuggestsOpensAPickAndPagesSortedResults() {
        Ced_Search search = search();
        AutoCompleteTextView field = search.findViewById(R.id.MageNative_editText1);
        field.setText("sm");
        settle();
        // Two letters bring no suggestions.
        assertNull(field.getAdapter());
        field.setText("sma");
        // Three letters give one suggestion, shown in the popup.
        waitFor("suggestions", () -> field.getAdapter() != null && field.getAdapter().getCount() == 1 && field.isPopupShowing());
        field.setListSelection(0);
        // Completing the suggestion opens that product's page.
        field.performCompletion();
        Ced_ProductView picked = next(search, Ced_ProductView.class);
        assertEquals("40", picked.getIntent().getStringExtra("product_id"));

        Ced_Searchview view = results(search, "o");
        GridView grid = view.findViewById(R.id.grid);
        // 8 matches: pages of 4, then an empty page
        waitFor("two pages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        settle();
        view.findViewById(R.id.MageNative_sortsection).performClick();
        pickSort("Name (A - Z)");
        // Sorting by name puts "Budget Phone" first.
        waitFor("sorted results", () -> grid.getAdapter().getCount() > 0 && titles(grid).get(0).equals("Budget Phone"));
        settle();
        assertEquals(List.of("Budget Phone", "Ceramic Vase", "Custom T-Shirt", "Gaming Laptop", "Leather Jacket",
                "Smartphone X", "Ultrabook 14", "Wireless Earbuds"), titles(grid));
    }

    @Test
    public void emptyOrUnmatchedSearchToastsAndCloses() {
        Ced_Search search = search();
        // Both searches use the same search screen, and each opens its own results screen, which
        // closes with the same toast.
        for (String term : new String[] {"", "zzzz"}) {
            Ced_Searchview view = results(search, term);
            waitFor("results to close", view::isFinishing);
            assertEquals(view.getString(R.string.noproducts), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void scannedBarcodeOpensTheProductBySku() {
        Ced_Search search = search();
        search.findViewById(R.id.scan).performClick();
        // The scan button starts the barcode capture activity with the scan action, for a result.
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(Intents.Scan.ACTION, scan.getAction());

        // Returns the SKU as the scan result, along with its format.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "BPH-002").putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
        Ced_ProductView product = next(search, Ced_ProductView.class);
        TextView name = product.findViewById(R.id.MageNative_productname);
        // The page opened by SKU shows the matching product.
        waitFor("the scanned product", () -> name.getText().toString().equals("Budget Phone"));
        settle();

        // the page opened by sku takes the product's id from its answer
        product.findViewById(R.id.addtocart).performClick();
        // The product is added to the cart.
        waitFor("the cart count", () -> MainActivity.latestcartcount.equals("1"));
        logIn("ann@example.com", "ann12345");
        // Once logged in, the wishlist tap turns the heart to the red drawable.
        product.findViewById(R.id.MageNative_wishlistsection).performClick();
        settle();
        assertEquals(R.drawable.wishred, shadowOf(((ImageView) product.findViewById(R.id.MageNative_wishlist)).getDrawable()).getCreatedFromResId());
        product.findViewById(R.id.MageNative_sharesection).performClick();
        // The share intent wraps the real intent under EXTRA_INTENT, and its text carries a pid
        // made by Base64-encoding the product id taken from the page.
        Intent share = shadowOf(product).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("?pid=" + Base64.encodeToString("app_share=41".getBytes(), Base64.DEFAULT)));
    }

    @Test
    public void productPageShowsTheProductAndOpensItsScreens() throws Exception {
        Intent tap = new Intent(home(), Ced_ProductView.class).putExtra("product_id", "40");
        Ced_ProductView product = Robolectric.buildActivity(Ced_ProductView.class, tap).setup().get();
        // The product is taken as loaded once scrollmain is shown.
        waitFor("the product", () -> product.findViewById(R.id.scrollmain).getVisibility() == View.VISIBLE);
        settle();
        TextView price = product.findViewById(R.id.MageNative_normalprice);
        assertEquals("$499.00", price.getText().toString());
        // The old price is shown struck through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        List<String> shown = texts(product.findViewById(R.id.scrollmain));
        for (String s : new String[] {"Smartphone X", "$449.00", "Colour", "Storage", "128 GB", "Buy 3@ $429.00", "5", "2 reviews"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        RecyclerView related = product.findViewById(R.id.products);
        // Two related products are listed.
        assertEquals(2, related.getAdapter().getItemCount());

        // the indicator follows the image pager: the main image and two gallery images
        ViewPager images = product.findViewById(R.id.MageNative_productimages);
        assertEquals(3, images.getAdapter().getCount());
        images.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator's current page is a private field, so it is read by reflection.
        Field current = Ced_CircleCedPageIndicator.class.getDeclaredField("current");
        current.setAccessible(true);
        assertEquals(1, current.getInt(product.findViewById(R.id.MageNative_indicator)));
        // Tapping the second image opens the zoom pager on the same image.
        images.getChildAt(1).findViewById(R.id.MageNative_image).performClick();
        Ced_ZoomImagePagerActivity zoom = next(product, Ced_ZoomImagePagerActivity.class);
        ViewPager zoomed = zoom.findViewById(R.id.zoom_pager);
        assertEquals(3, zoomed.getAdapter().getCount());
        assertEquals(1, zoomed.getCurrentItem());
        // The zoom pager's first fragment is a Ced_ShowZoomImageFragment.
        assertTrue(zoom.getSupportFragmentManager().getFragments().get(0) instanceof Ced_ShowZoomImageFragment);

        product.findViewById(R.id.description).performClick();
        WebView description = next(product, Ced_Product_Description.class).findViewById(R.id.products_details);
        // The description is loaded into a WebView as HTML, with its markup kept.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("A <b>6.5-inch</b> phone"));
        product.findViewById(R.id.specification).performClick();
        List<String> specs = texts(next(product, Ced_Product_Specification.class).findViewById(R.id.attributes));
        // The specification lists each group, then each attribute and its value.
        assertEquals(List.of("Display", "Size", "6.5 inch", "Memory", "RAM", "8 GB"), specs);

        product.findViewById(R.id.MageNative_sharesection).performClick();
        Intent share = shadowOf(product).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the product id and the pid, Base64-encoded with the same flags.
        String pid = Base64.encodeToString("app_share=40".getBytes(), Base64.DEFAULT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("product_id=40?pid=" + pid));
    }

    @Test
    public void pickedFileTravelsBase64EncodedToTheCart() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage read and write before the browse tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent tap = new Intent(home(), Ced_ProductView.class).putExtra("product_id", "45");
        Ced_ProductView product = Robolectric.buildActivity(Ced_ProductView.class, tap).setup().get();
        waitFor("the product", () -> product.findViewById(R.id.scrollmain).getVisibility() == View.VISIBLE);
        settle();

        product.findViewById(R.id.browse).performClick();
        Intent picker = shadowOf(product).getNextStartedActivityForResult().intent;
        // The picker is a chooser that wraps a GET_CONTENT intent.
        Intent wanted = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        byte[] design = "print me".getBytes();
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/design.txt");
        // Registers the bytes that the content resolver returns for this Uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(design));
        shadowOf(product).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        // The page shows the picked file's name.
        assertEquals("design.txt", ((TextView) product.findViewById(R.id.selecteditem)).getText().toString());
        // Flag 0 is Base64.DEFAULT, so the page's text must equal the default encoding of the
        // file's bytes.
        assertEquals(Base64.encodeToString(design, 0), ((TextView) product.findViewById(R.id.ecodedstring)).getText().toString());
        product.findViewById(R.id.addtocart).performClick();
        // the stand-in takes the line only with a non-empty Base64 file
        waitFor("the cart count", () -> MainActivity.latestcartcount.equals("1"));
    }
}
