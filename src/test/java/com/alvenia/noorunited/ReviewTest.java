/*
 * Checks reviews on the product page. The first test logs in, opens product 45's review list and
 * reads its total. It then adds a review and expects the list to reopen with the total one higher
 * and the new author in the first row. The second test builds Ced_AddReview directly and checks
 * that an empty name, an empty text and a zero rating are each refused before anything is sent.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_AddReview;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ReviewListing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the product page's reviews open the list with its total; a new review is stored and listed. */
public class ReviewTest extends ShopperTest {

    /**
     * The list is ready when its main view becomes visible, after the reviews have loaded.
     */
    private static Ced_ReviewListing shown(Ced_ReviewListing reviews) {
        waitFor("the reviews", () -> reviews.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return reviews;
    }

    /**
     * The total shows as the totalreveiws label followed by the count.
     */
    private static String total(Ced_ReviewListing reviews) {
        return ((TextView) reviews.findViewById(R.id.totalreviews)).getText().toString();
    }

    @Test
    public void aNewReviewIsStoredAndListedWithTheTotal() {
        home();
        logIn("demo@example.com", "demo1234");
        Ced_ProductView shirt = product("45");
        shirt.findViewById(R.id.writeareview).performClick();
        Ced_ReviewListing reviews = shown(next(shirt, Ced_ReviewListing.class));
        String label = shirt.getString(R.string.totalreveiws);
        // The count is the text after the label. If the text is the label followed by "3", before
        // is 3 and the list must later read the label followed by "4".
        int before = Integer.parseInt(total(reviews).substring(label.length()));

        reviews.findViewById(R.id.addreview).performClick();
        Ced_AddReview add = next(reviews, Ced_AddReview.class);
        ((EditText) add.findViewById(R.id.yourname)).setText("Vanna");
        ((EditText) add.findViewById(R.id.yourreview)).setText("Soft cotton, true to size.");
        ((RatingBar) add.findViewById(R.id.rating)).setRating(4);
        add.findViewById(R.id.submit).performClick();

        // Submitting a review opens a new review list, which must be waited for again before it is
        // read.
        reviews = shown(next(add, Ced_ReviewListing.class));
        assertEquals(label + (before + 1), total(reviews));
        ListView list = reviews.findViewById(R.id.reveiw_list);
        // The first row of the list must be the new review, so a new review is listed first.
        assertEquals("Vanna", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.author)).getText().toString());
    }

    @Test
    public void emptyNameOrTextOrNoRatingIsRefusedOnScreen() {
        home();
        // The form is built directly with product_id 41, and no one is logged in for this test.
        Ced_AddReview add = Robolectric.buildActivity(Ced_AddReview.class, new Intent(RuntimeEnvironment.getApplication(),
                Ced_AddReview.class).putExtra("product_id", "41")).setup().get();
        EditText name = add.findViewById(R.id.yourname), text = add.findViewById(R.id.yourreview);
        // With nothing typed, the first refusal is shown on the name field.
        add.findViewById(R.id.submit).performClick();
        assertNotNull(name.getError());
        name.setText("Vanna");
        add.findViewById(R.id.submit).performClick();
        assertNotNull(text.getError());
        text.setText("Fine.");
        ((RatingBar) add.findViewById(R.id.rating)).setRating(0);
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.norating), toast());
        settle();
        // After settle, no activity has been started, so the review was not posted.
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
