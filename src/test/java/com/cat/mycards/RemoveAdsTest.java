/*
 * One start reaches home, taps remove ads, waits for an AlertDialog titled "remove_ads", declines
 * it and checks that the ad layout is still visible.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import app.screen.HomeFragment;

/** Remove ads on home opens the purchase; the billing service answers unpaid, so the banner stays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveAdsTest {

    @Test
    public void removeAdsOpensThePurchaseWhichEndsUnpaidAndTheBannerStays() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.click(R.id.removeAd);
        // Program.dialog returns only a dialog that is still showing; the wait fails after 10 s.
        p.until("the purchase", () -> Program.dialog() instanceof AlertDialog, 10000);
        AlertDialog purchase = (AlertDialog) Program.dialog();
        assertEquals("remove_ads", ((ShadowAlertDialog) Shadow.extract(purchase)).getTitle().toString());
        // Program.click asserts the button is shown and enabled, then idles the main looper so the
        // dismissal is done before the checks.
        p.click(purchase.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(purchase.isShowing());
        assertEquals(View.VISIBLE, p.activity.findViewById(R.id.ad_layout).getVisibility());
        p.stop();
    }
}
