/*
 * Drives the website screen under Robolectric, mostly by calling its WebViewClient and
 * WebChromeClient callbacks by hand and reading what the shadow web view recorded. start builds
 * and resumes the screen and idles the main looper so the first loadUrl has run. open stands in
 * for following a link and returns true where the screen handles the URL itself. Started intents
 * are read from the activity shadow one at a time. checkActivities(true) is switched on where a
 * test needs startActivity to fail for lack of a matching app.
 */
package com.mivorio.dev518376.app526584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private static final String HOME = "file:///android_asset/Website646089/index.html";
    private static final String ABOUT = "file:///android_asset/Website646089/about.html";
    /**
     * Intent extra naming a page path inside the site's asset folder.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev518376.app526584.NAVIGATION_PAGE";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Website646089 start(Intent intent) {
        Website646089 screen = Robolectric.buildActivity(Website646089.class, intent).setup().get();
        // Runs work posted during setup, so the page load requested at start shows in
        // getLastLoadedUrl.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private Website646089 start() {
        return start(new Intent(app, Website646089.class));
    }

    private static ShadowWebView web(Website646089 screen) {
        return shadowOf(screen.webView);
    }

    private static WebViewClient client(Website646089 screen) {
        return web(screen).getWebViewClient();
    }

    private static boolean open(Website646089 screen, String url) {
        // True means the screen took the link itself; false leaves the web view to load it.
        return client(screen).shouldOverrideUrlLoading(screen.webView, url);
    }

    @Test
    public void theScreenLoadsTheConfiguredPageOrAPageOfItsFolder() {
        assertEquals(HOME, web(start()).getLastLoadedUrl());
        assertEquals(ABOUT, web(start(new Intent(app, Website646089.class).putExtra(PAGE_EXTRA, "/about.html"))).getLastLoadedUrl());
        // A path that climbs out of the site folder with .. is not loaded; the screen falls back
        // to the home page.
        assertEquals(HOME, web(start(new Intent(app, Website646089.class).putExtra(PAGE_EXTRA, "/../../databases/x.html"))).getLastLoadedUrl());
    }

    @Test
    public void savedStateIsRestored() {
        Website646089 screen = start();
        // Makes ABOUT the shadow's current entry, which the saved state is expected to carry.
        web(screen).pushEntryToHistory(ABOUT);
        Bundle saved = new Bundle();
        screen.onSaveInstanceState(saved);

        ActivityController<Website646089> again = Robolectric.buildActivity(Website646089.class, new Intent(app, Website646089.class));
        // Only create runs with the saved bundle, so the view's URL must come from restoring that
        // state.
        Website646089 restored = again.create(saved).get();
        assertEquals(ABOUT, restored.webView.getUrl());
    }

    @Test
    public void specialLinksOpenTheirAppsAndWebLinksStayInTheView() {
        Website646089 screen = start();
        String[][] links = {
                {"tel:+15550100", Intent.ACTION_DIAL},
                {"sms:+15550100", Intent.ACTION_SENDTO},
                {"smsto:+15550100", Intent.ACTION_SENDTO},
                {"mailto:hello@example.com", Intent.ACTION_VIEW},
                {"geo:52.5,13.4", Intent.ACTION_VIEW},
                {"market://details?id=com.example", Intent.ACTION_VIEW},
                {"vnd.youtube:abc123", Intent.ACTION_VIEW},
        };
        for (String[] link : links) {
            // Each link is taken by the screen and started as an intent whose action depends on
            // the scheme and whose data is the link unchanged.
            assertTrue(link[0], open(screen, link[0]));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(Uri.parse(link[0]), started.getData());
        }

        // Under the app's own scheme the host Gallery72231 starts the activity of that class.
        assertTrue(open(screen, "mivorio://Gallery72231"));
        assertEquals(Gallery72231.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Web links return false and start nothing, so the view loads them.
        assertFalse(open(screen, "https://example.com/page"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachSpecialLinkToastsWhenNoAppTakesIt() {
        // From here startActivity throws ActivityNotFoundException when no activity matches, which
        // the screen must catch and answer with a toast.
        shadowOf(app).checkActivities(true);
        Website646089 screen = start();
        // sms and vnd.youtube share the generic message, and an unknown screen under the app's
        // scheme gets a message naming the URL.
        String[][] links = {
                {"tel:+15550100", app.getString(R.string.dialer_not_available)},
                {"sms:+15550100", app.getString(R.string.no_app_found_to_open_url)},
                {"mailto:hello@example.com", app.getString(R.string.no_email_clients_configured)},
                {"geo:52.5,13.4", app.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=com.example", app.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc123", app.getString(R.string.no_app_found_to_open_url)},
                {"mivorio://Nowhere", app.getString(R.string.failed_to_open_url, "mivorio://Nowhere")},
        };
        for (String[] link : links) {
            assertTrue(link[0], open(screen, link[0]));
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aboutBlankReplaysTheLastSpecialLinkOrReloadsTheLastPage() {
        Website646089 screen = start();
        open(screen, "tel:+15550100");
        // Takes the tel intent off the queue so the next read sees only what about:blank starts.
        shadowOf(screen).getNextStartedActivity();
        assertTrue(open(screen, "about:blank"));
        assertEquals(Uri.parse("tel:+15550100"), shadowOf(screen).getNextStartedActivity().getData());

        // Once a page URL has been passed in, about:blank reloads that page rather than replaying
        // the older tel link.
        open(screen, ABOUT);
        assertTrue(open(screen, "about:blank"));
        assertEquals(ABOUT, web(screen).getLastLoadedUrl());
    }

    @Test
    public void aFailedMainPageBlanksTheViewAndRetryReloadsIt() {
        Website646089 screen = start();
        // The error names the same URL that started, which makes it a main-page failure.
        client(screen).onPageStarted(screen.webView, ABOUT, null);
        client(screen).onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", ABOUT);
        assertEquals("about:blank", web(screen).getLastLoadedUrl());

        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload from the dialog's button is posted, so the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ABOUT, web(screen).getLastLoadedUrl());
    }

    @Test
    public void aFailedSubResourceIsIgnoredAndAPausedScreenOffersNoRetry() {
        ActivityController<Website646089> controller = Robolectric.buildActivity(Website646089.class, new Intent(app, Website646089.class)).setup();
        Website646089 screen = controller.get();
        client(screen).onPageStarted(screen.webView, HOME, null);
        // The error's URL is not the page that started, so it counts as a sub-resource: no
        // blanking and no dialog.
        client(screen).onReceivedError(screen.webView, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", "file:///android_asset/Website646089/logo.png");
        assertEquals(HOME, web(screen).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // Once paused, the screen still blanks a failed main page but shows no dialog.
        controller.pause();
        client(screen).onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals("about:blank", web(screen).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshReloadsThePageWithProgressUntilItFinishesAndBackWalksTheHistory() {
        Website646089 screen = start();
        client(screen).onPageStarted(screen.webView, ABOUT, null);
        // A started page puts a progress view on the refresh item, and finishing removes it.
        assertNotNull(screen.refreshItem.getActionView());
        client(screen).onPageFinished(screen.webView, ABOUT);
        assertNull(screen.refreshItem.getActionView());

        screen.webView.loadUrl(HOME);
        // Refresh reloads ABOUT, the page the client saw start and finish, not HOME, which was
        // only passed to loadUrl.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(ABOUT, web(screen).getLastLoadedUrl());

        // While the web view can go back, the back key walks its history and counts as handled.
        web(screen).setCanGoBack(true);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(screen).getGoBackInvocations());

        // with its renderer gone the view is dropped, and back goes to the screen itself
        client(screen).onRenderProcessGone(screen.webView, null);
        assertNull(screen.webView);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aDownloadOpensInAnAppForItsTypeElseTheUrlItself() {
        Website646089 screen = start();
        String url = "https://example.com/guide.pdf";
        // With activity checks off, the intent carrying both the URL and its MIME type starts.
        web(screen).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
        Intent forType = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(url), forType.getData());
        assertEquals("application/pdf", forType.getType());

        // Only an https browser is registered and its filter has no MIME type, so the typed intent
        // finds no taker and the screen falls back to the bare URL.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        web(screen).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
        Intent asUrl = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(url), asUrl.getData());
        assertNull(asUrl.getType());
    }

    @Test
    public void geolocationIsRefusedAndADatabaseGetsTwiceItsEstimate() {
        Website646089 screen = start();
        // Both start true, so a false in each shows the callback ran, refused and asked not to
        // keep the answer.
        boolean[] answer = {true, true};
        web(screen).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> {
            answer[0] = allow;
            answer[1] = retain;
        });
        assertFalse(answer[0]);
        assertFalse(answer[1]);

        long[] quota = {0};
        // An estimate of 5,000,000 bytes leads to a new quota of 10,000,000; the zero start
        // catches a callback that never runs.
        web(screen).getWebChromeClient().onExceededDatabaseQuota("https://example.com", "db", 0, 5_000_000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(10_000_000, quota[0]);
    }
}
