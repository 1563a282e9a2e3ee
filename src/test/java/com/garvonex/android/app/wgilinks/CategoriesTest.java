/*
 * Tests the categories screen on both kinds of start. A first start signs in and caches the server
 * reply; a later start shows the cached reply without a request. The tests also cover offline
 * starts, refresh, the licences, rate and share menu items, and the toolbar colours. Most tests
 * seed a token and a one-category cached reply so the screen opens without signing in. The server
 * returns four categories, so the item count shows which source the list came from.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Scanner;

public class CategoriesTest extends AppTest {

    /**
     * Has one category named "Cached", against the server's four, so a count of 1 means the cache
     * alone filled the list.
     */
    static final String CACHED = "{\"status\":\"ok\",\"categories\":[{\"category_id\":\"9\",\"category_name\":\"Cached\",\"category_image\":\"all.png\"}]}";

    CategoriesActivity startWithCache() throws Exception {
        dsm.setCategories(CACHED);
        CategoriesActivity categories = Robolectric.setupActivity(CategoriesActivity.class);
        // Checked before any reply can arrive, so this row comes from the stored string.
        assertEquals("Cached", text(row(categories.findViewById(R.id.category_recycler), 0), R.id.category_item_title));
        return categories;
    }

    @Test
    public void laterStartShowsTheCacheWithoutRequestAndTheMenu() throws Exception {
        dsm.setToken("stored-token");
        CategoriesActivity categories = startWithCache();
        // Waits until the toolbar menu has been inflated with its five items.
        waitFor(() -> ((Toolbar) categories.findViewById(R.id.toolbar)).getMenu().size() == 5);
        // Still one item after the wait, so no server reply replaced the cache.
        assertEquals(1, ((RecyclerView) categories.findViewById(R.id.category_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void firstStartCachesTheServerResponseAndLoadsTheImages() throws Exception {
        TextView title = row(signIn().findViewById(R.id.category_recycler), 0).findViewById(R.id.category_item_title);
        // Waits until the first tile's title text colour is white.
        waitFor(() -> title.getCurrentTextColor() == Color.WHITE);
        // The cache holds raw JSON text, so a substring of the exact serialized pair is enough.
        assertTrue(dsm.getCategories().contains("\"category_name\":\"Gaming\""));
    }

    @Test
    public void firstStartWithoutNetworkAlerts() throws Exception {
        dsm.setToken("stored-token");
        offline();
        CategoriesActivity categories = Robolectric.setupActivity(CategoriesActivity.class);
        // The first dialog shown must no longer be showing when the offline alert is checked.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertAlert("Oops!", "No Internet Connection Available!");
        categories.findViewById(R.id.new_group_invite).performClick();
        // With no network and no cache, the create-invite spinner gets no entries.
        assertEquals(0, started(CreateInvite.class).spinnerAdapter.getCount());
    }

    @Test
    public void refreshReplacesTheListFromTheServer() throws Exception {
        // Signing in stores a real token. The cache is then overwritten, so the refresh must
        // replace one cached item with the server's four.
        signIn();
        CategoriesActivity categories = startWithCache();
        menu(categories, R.id.action_refresh);
        RecyclerView recycler = categories.findViewById(R.id.category_recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        assertEquals("ALL", text(row(recycler, 0), R.id.category_item_title));
        // An offline refresh has its own alert title and message, different from the start-up one.
        offline();
        menu(categories, R.id.action_refresh);
        assertAlert("Oops! Broken", "No Internet Connection!");
    }

    @Test
    public void licencesDialogShowsTheAsset() throws Exception {
        dsm.setToken("stored-token");
        CategoriesActivity categories = startWithCache();
        menu(categories, R.id.action_licenses);
        assertEquals("Open Source Licences", alert().getTitle());
        // The dialog's view is a WebView, which loads the licences page from the app's assets.
        WebView webView = (WebView) alert().getView();
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(webView).getLastLoadedUrl());
        // Reads the asset itself and checks that it names Volley.
        assertTrue(new Scanner(categories.getAssets().open("open_source_licenses.html")).useDelimiter("\\A").next().contains("Volley"));
    }

    @Test
    public void rateOpensTheMarketOrTheBrowserAndShareOpensAChooser() throws Exception {
        dsm.setToken("stored-token");
        CategoriesActivity categories = startWithCache();
        String id = "details?id=" + categories.getPackageName();
        menu(categories, R.id.action_rate_app);
        // The first press, with activity checks off, records the market URI.
        assertEquals("market://" + id, shadowOf(categories).getNextStartedActivity().getDataString());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + id));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "browser";
        resolveInfo.activityInfo.name = "Browser";
        shadowOf(categories.getPackageManager()).addResolveInfoForIntent(browser, resolveInfo);
        // With activity checks on, starting an intent that no activity handles throws. Only the
        // browser intent is registered, so the market intent fails and the app falls back to the
        // web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(categories, R.id.action_rate_app);
        assertEquals(browser.getDataString(), shadowOf(categories).getNextStartedActivity().getDataString());

        // Checks are turned off again so the share chooser can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        menu(categories, R.id.action_share_app);
        Intent chooser = shadowOf(categories).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain the same "details?id=" plus package name that the rate
        // links use.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(id));
    }

    @Test
    public void toolbarTitlesAreWhiteOnADarkBar() throws Exception {
        assertReadableToolbar(Robolectric.setupActivity(SignInActivity.class));
        CategoriesActivity categories = signIn();
        assertReadableToolbar(categories);
        categories.findViewById(R.id.new_group_invite).performClick();
        // The create-invite screen is reached through the categories screen's new-invite button.
        assertReadableToolbar(started(CreateInvite.class));
    }

    static void assertReadableToolbar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int bar = ((ColorDrawable) toolbar.getBackground()).getColor();
        // 4.5:1 is the WCAG minimum contrast for normal-size text, here white against the bar
        // colour.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, bar) >= 4.5);
        // The title's TextView is expected to be the toolbar's first child.
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals(toolbar.getTitle(), title.getText());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }
}
