/*
 * Checks that adding to the cart from a product page carries every option kind, and that a
 * required option left empty is refused. The first test sets a value in each option row of product
 * 45 through its widget, including date and time dialogs and a file returned from a picker. It
 * then adds that product and product 41 and reads both lines back from the cart screen. The second
 * test taps Add to cart on product 47 with nothing chosen and expects a toast and an unchanged
 * badge of "0".
 */
package com.alvenia.noorunited;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 11: the product page's Add to cart posts the chosen options; the server keeps the line and the badge counts it. */
public class AddToCartTest extends ShopperTest {

    /** The input of option row i (its fourth child holds the label and the input). */
    private static View input(ViewGroup rows, int i) {
        // Each step casts to ViewGroup and calls getChildAt, which returns null when an index is
        // past the end, so a row with fewer than four children fails here with a
        // NullPointerException instead of returning null.
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(3)).getChildAt(1);
    }

    /**
     * Asks the adapter for a fresh view of row i, passing no view to recycle, and reads the text
     * of the TextView with the given id inside it.
     */
    private static String line(ListView lines, int i, int id) {
        return ((TextView) lines.getAdapter().getView(i, null, lines).findViewById(id)).getText().toString();
    }

    @Test
    public void everyKindOfOptionGoesIntoTheCartLine() throws Exception {
        home();
        // Grants storage read and write before the file pick further down, so that pick meets no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Ced_ProductView shirt = product("45");
        ViewGroup rows = shirt.findViewById(R.id.dynamic_fields_section);
        ((Spinner) input(rows, 0)).setSelection(2);
        ((RadioGroup) input(rows, 1)).getChildAt(1).performClick();
        ((ViewGroup) input(rows, 2)).getChildAt(1).performClick();
        ((EditText) input(rows, 3)).setText("Noor");
        // Tapping the date input opens a DatePickerDialog, which getLatestDialog hands back so the
        // test can fill it in.
        input(rows, 5).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so the 11 here comes out as 12 in the cart
        // line's date.
        date.updateDate(2026, 11, 24);
        date.getButton(BUTTON_POSITIVE).performClick();
        // Lets the date dialog's work finish before the time input is tapped, so getLatestDialog
        // returns the time dialog and not the date dialog again.
        settle();
        input(rows, 6).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The cart line later shows this as "9:5", with the minute not padded to two digits.
        time.updateTime(9, 5);
        time.getButton(BUTTON_POSITIVE).performClick();
        ((ViewGroup) input(rows, 8)).getChildAt(2).performClick();
        // The file holds the four bytes of "logo", which is why the cart line reads "Uploaded file
        // (4 bytes)".
        File design = File.createTempFile("design", ".txt");
        Files.write(design.toPath(), "logo".getBytes());
        // Takes the picker request the product page started and answers it with RESULT_OK and the
        // temporary file's Uri, as a chooser app would.
        Intent picker = shadowOf(shirt).getNextStartedActivityForResult().intent;
        shadowOf(shirt).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(design)));

        shirt.findViewById(R.id.addtocart).performClick();
        // With one line in the cart the badge reads "1". Adding product 41 makes two lines of one
        // item each, so the badge then reads "2".
        waitFor("the badge", () -> badge(shirt).equals("1"));
        Ced_ProductView phone = product("41");
        phone.findViewById(R.id.addtocart).performClick();
        waitFor("the badge", () -> badge(phone).equals("2"));

        tapCart(phone);
        // The cart tap opens Ced_CartListing, and its list has no adapter until the cart has
        // loaded.
        ListView lines = next(phone, Ced_CartListing.class).findViewById(R.id.MageNative_cartlist);
        waitFor("the cart lines", () -> lines.getAdapter() != null);
        // The options appear in row order, one "label : value" pair per line, and each line ends
        // with a newline.
        assertEquals("Size : L\nColour : Navy\nPrint sides : Back\nPrint text : Noor\nDelivery date : 24-12-2026\n"
                + "Delivery time : 9:5\nDesign file : Uploaded file (4 bytes)\n", line(lines, 0, R.id.options));
        assertEquals("Budget Phone", line(lines, 1, R.id.MageNative_Magenative_productName));
    }

    @Test
    public void requiredOptionLeftEmptyIsRefusedOnScreenAndNothingIsSent() {
        // Product 47 has a required option, and it is left unset before the tap.
        home();
        Ced_ProductView dress = product("47");
        dress.findViewById(R.id.addtocart).performClick();
        settle();
        // The refusal toast is the app's "please select" string followed by the option's label.
        assertEquals(dress.getString(R.string.pleaseselectany) + " Dress size", toast());
        // A badge still at "0" shows that no line was added.
        assertEquals("0", badge(dress));
    }
}
