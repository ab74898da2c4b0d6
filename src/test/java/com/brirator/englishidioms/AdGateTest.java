/*
 * Checks the two ad gates under Robolectric with a fresh preferences file. Both gates are open at
 * first, a future nextShowAd closes only the popup gate, AdHelper.onAdClosed closes both by
 * setting lastclickad ahead, and removing the network closes both again. Each step depends on the
 * preference writes of the step before.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brirator.helper.AdHelper;
import com.brirator.helper.TrungstormsixHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    @Test
    public void adsAndPopupsWaitForTheirTimesAndForTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        TrungstormsixHelper helper = new TrungstormsixHelper(context);
        // Relies on Robolectric's default connected network and on unset keys reading as 0.
        assertTrue(helper.isShowAd());
        assertTrue(helper.isShowPopup());

        helper.setLongPref("nextShowAd", System.currentTimeMillis() + 30000);
        assertTrue(helper.isShowAd());
        assertFalse(helper.isShowPopup());

        helper.setLongPref("nextShowAd", 0);
        // No click was recorded, so closing sets lastclickad 20 s ahead.
        new AdHelper(context, false).onAdClosed();
        assertFalse(helper.isShowAd());
        assertFalse(helper.isShowPopup());

        // A time just in the past counts as reached, which reopens the ad gate.
        helper.setLongPref("lastclickad", System.currentTimeMillis() - 1);
        assertTrue(helper.isShowAd());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetConnected false even though both times have been
        // reached.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(helper.isShowAd());
        assertFalse(helper.isShowPopup());
    }
}
