/*
 * Robolectric tests of how the app starts: each test gets a fresh VelvitroApiServer from AppRunner
 * before it runs, launches or builds an activity, then checks the screen, dialogs or stored values
 * that result. Some tests wait with AppRunner.waitFor because the screen fills in only after the
 * launch returns. The server and the static Velvitro.redirectData are shared state, and tearDown
 * resets both so that tests stay independent.
 */
package co.velvitro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.server.VelvitroApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set in setUp, read by tests through received() to inspect requests the app made, and stopped
     * in tearDown.
     */
    private VelvitroApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // redirectData is static and outlives the activities, so the push redirect test would
        // otherwise leak its value into later tests.
        Velvitro.redirectData = null;
    }

    @Test
    public void firstStartShowsWelcomeWithDesignsFromServer() throws Exception {
        // No user is stored here, so the start is expected to end on the welcome screen rather
        // than the main one.
        Activity welcome = AppRunner.launch(new Intent(Intent.ACTION_MAIN));

        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.teeStreamViewPager);
        // The adapter may be missing or empty when launch returns, so the test polls until it
        // holds the 4 pages built from the server's designs.
        AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // get() throws if no /designs/tstream request was recorded, so a missing request fails the
        // test as well as a wrong onboarding field.
        assertEquals("1", server.received().stream()
                .filter(r -> r.path.equals("/designs/tstream")).findFirst().get().fields.get("onboarding"));
    }

    @Test
    public void storedUserStartsOnMainWithCartCountFromServer() throws Exception {
        // A stored user makes the same ACTION_MAIN launch route to MainActivity instead of
        // WelcomeActivity.
        AppRunner.storeUser("u1", "alice");

        Activity main = AppRunner.launch(new Intent(Intent.ACTION_MAIN));

        assertTrue(main instanceof MainActivity);
        AppRunner.waitFor(() -> {
            // Looked up inside the wait because the view may not exist yet; the count "2" comes
            // from the server's cart.
            TextView count = main.findViewById(R.id.cart_items_count);
            return count != null && "2".contentEquals(count.getText());
        });
    }

    @Test
    public void mainScreenOpensWithNoStoredUser() {
        // Built straight through Robolectric with no storeUser call, so the main screen must come
        // up even without a signed-in user.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.findViewById(R.id.teeStreamViewPager) != null);
    }

    @Test
    public void buildOlderThanTheRemoteMinimumIsAskedToUpdate() throws Exception {
        AppRunner.storeUser("u1", "alice");
        Velvitro app = (Velvitro) RuntimeEnvironment.getApplication();
        // The remote minimum (the shipped default) is 81; this build is one before it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 80;

        AppRunner.launch(new Intent(Intent.ACTION_MAIN));

        // Waits for any AlertDialog among all dialogs shown so far, then checks that its message
        // is the app_outdated string.
        AppRunner.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals(app.getString(R.string.app_outdated),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void outdatedApiAnswersAskToUpdateOnce() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onSuccess does nothing, so any dialog can only come from the base observer's handling of
        // a failed result.
        VelvitroApiObserver<APIResult> observer = new VelvitroApiObserver<APIResult>(main) {
            @Override
            protected void onSuccess(APIResult result) {
            }
        };
        // A failed answer with error 1 and a getapp link, parsed with the app's shared Gson the
        // same way a server reply would be.
        APIResult outdated = Velvitro.gson.fromJson(
                "{\"success\":false,\"error\":1,\"message\":\"Please update\",\"getapp\":\"market://details\"}", APIResult.class);

        observer.onNext(outdated);
        // The same outdated answer is sent a second time; the assertion below needs exactly one
        // AlertDialog, so repeats must not open another.
        observer.onNext(outdated);

        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void pushRedirectAndDeepLinkAreKeptForTheNextScreen() {
        Intent push = new Intent(Intent.ACTION_MAIN);
        // The extra is a JSON string whose type 1 and id u2 are what the assertions read back from
        // Velvitro.redirectData.
        push.putExtra("redirect", "{\"type\":1,\"id\":\"u2\",\"message\":\"\",\"velvitro_deeplink\":\"velvitro://cart?coupon=SPRING\"}");
        push.setData(Uri.parse("velvitro://cart?coupon=SPRING"));

        AppRunner.launch(push);

        assertEquals(1, Velvitro.redirectData.getType());
        assertEquals("u2", Velvitro.redirectData.getId());
        Velvitro app = (Velvitro) RuntimeEnvironment.getApplication();
        // The deep link's host is expected under the redirect key and its coupon query parameter
        // under coupon.
        assertEquals("cart", app.getKV("redirect"));
        assertEquals("SPRING", app.getKV("coupon"));
    }
}
