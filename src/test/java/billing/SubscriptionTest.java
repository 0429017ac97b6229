/*
 * Runs the subscribe screen with owned purchases controlled through TestPurchases. It checks the
 * shown price, that pressing buy alone keeps ads on, and that an owned yearly subscription turns
 * them off. The teardown clears purchases and queries again, so the next test starts with an
 * unpaid manager.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.TestPurchases;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.weather.AppContext;
import databinding.SubscribeBinding;
import pricing.PriceCache;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Before
    public void setUp() {
        AppContext.Companion.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The manager is one per process: leave it unpaid for the tests after this one.
        TestPurchases.clear();
        // Querying again after the clear sets the manager back to showing ads; idling the main
        // looper lets the query's result be delivered.
        SubscriptionManager.Companion.getInstance(Robolectric.setupActivity(SubscribeActivity.class)).queryExistingPurchases();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SubscribeBinding binding(SubscribeActivity activity) {
        // The binding is rebuilt from the motion_layout view each time, so each read sees the
        // activity's current views.
        return SubscribeBinding.bind(activity.findViewById(com.jaldavia.app.R.id.motion_layout));
    }

    @Test
    public void subscribeScreenShowsPriceStaysUnpaidOnBuyAndTurnsPaidOnAnOwnedSubscription() {
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        // Runs the posted billing and price callbacks before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionManager manager = SubscriptionManager.Companion.getInstance(activity);
        String price = binding(activity).priceText.getText().toString();
        // The price text is passed as the message, so a failure shows what was displayed.
        assertTrue(price, price.contains("4.99"));
        assertTrue(PriceCache.INSTANCE.getPrice().contains("4.99"));

        binding(activity).primaryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click alone buys nothing, so ads stay on and the offer stays visible.
        assertTrue(manager.hasAds());
        assertEquals(View.VISIBLE, binding(activity).subscriptionOffer.getVisibility());

        TestPurchases.own("ads.subscription.year");
        // Owning the yearly product and querying again turns ads off and switches the details to
        // the renewal text.
        manager.queryExistingPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.hasAds());
        assertTrue(binding(activity).detailsText.getText().toString().contains("renews automatically"));
    }
}
