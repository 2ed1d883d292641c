/*
 * Drives the app's account screens end to end under Robolectric against a local API server and a
 * Twitter server object. The tests assert on what the user sees and on the requests the server
 * records. Each test moves between screens by starting the activity the app asked for (startNext)
 * and by passing results back by hand (returnResult). It polls with AppRunner.waitFor while
 * network answers arrive on other threads. Every activity built through start is kept in
 * controllers so tearDown can destroy it, and static login hooks and app state are reset there so
 * tests stay independent.
 */
package co.velvitro.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.server.TwitterStandIn;
import co.velvitro.server.VelvitroApiServer;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Created fresh in setUp for each test; last() reads the requests this server has recorded.
     */
    private VelvitroApiServer server;
    private TwitterStandIn twitter;
    /**
     * Filled by start in creation order; tearDown walks it backwards so later screens are
     * destroyed before the ones that opened them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Velvitro app = (Velvitro) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        twitter = TwitterStandIn.start();
    }

    @After
    public void tearDown() {
        // Destroying the screens stops their Facebook profile trackers, which outlive a test.
        Collections.reverse(controllers);
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        // The Facebook and Graph test hooks are static, so they are cleared here; otherwise a
        // later test would see this test's token, profile or "me" answer.
        LoginManager.setTestResult(null, null);
        LoginManager.getInstance().logOut();
        GraphRequest.setTestResponse("me", null);
        server.stop();
        // redirectData is a static on the app class, so it is reset for the next test.
        Velvitro.redirectData = null;
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void signInStoresUserAndOpensMain() throws Exception {
        // ACTION_MAIN is routed to RootActivity, which here opens the welcome screen; launch
        // returns that screen.
        Activity welcome = launch(new Intent(Intent.ACTION_MAIN));
        welcome.findViewById(R.id.button_signin).performClick();
        Activity signIn = startNext();
        type(signIn, R.id.username, "alice");
        type(signIn, R.id.password, "secret1");
        signIn.findViewById(R.id.save).performClick();

        // The sign-in answer arrives on another thread, so the test polls until the screen
        // finishes itself instead of asserting at once.
        AppRunner.waitFor(signIn::isFinishing);
        // Welcome started sign-in for a result; handling that result must start RootActivity,
        // which in turn opens MainActivity.
        returnResult(welcome, signIn);
        assertTrue(startThroughRoot() instanceof MainActivity);
        // The user is read back through a fresh UserDataManager, so this checks what was stored
        // rather than in-memory state.
        assertEquals("u1", new UserDataManager(app).getUser().getObjectId());
    }

    @Test
    public void forgottenPasswordShowsServerMessage() throws Exception {
        Activity signIn = start(SignInActivity.class, null);
        signIn.findViewById(R.id.forget_password).performClick();
        Activity request = startNext();
        type(request, R.id.email, "bob@example.com");
        request.findViewById(R.id.save).performClick();

        AppRunner.waitFor(request::isFinishing);
        // The toast is the latest one once the request screen is finishing.
        assertEquals("We sent a link to reset your password to bob@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithPhotoStoresUserAndLinksTerms() throws Exception {
        Activity welcome = launch(new Intent(Intent.ACTION_MAIN));
        welcome.findViewById(R.id.button_get_started).performClick();
        Activity signUp = startNext();
        TextView terms = signUp.findViewById(R.id.textView2);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity web = startNext();
        assertEquals("Terms of Services", ((AppCompatActivity) web).getSupportActionBar().getTitle());

        // The thumbnail starts a picker for a result; pickPhoto answers it with a generated PNG
        // before the form is filled.
        signUp.findViewById(R.id.thumbnail).performClick();
        pickPhoto(signUp);
        type(signUp, R.id.username, "carol");
        type(signUp, R.id.email, "carol@example.com");
        type(signUp, R.id.password, "secret3");
        signUp.findViewById(R.id.save).performClick();

        AppRunner.waitFor(signUp::isFinishing);
        // last returns the newest /users/register request, with the multipart fields and files the
        // server recorded.
        VelvitroApiServer.Received register = last("/users/register");
        assertEquals("carol", register.fields.get("username"));
        assertTrue(register.files.get("profile_image").length > 0);
        returnResult(welcome, signUp);
        assertTrue(startThroughRoot() instanceof MainActivity);
        assertEquals("carol", new UserDataManager(app).getUser().getUsername());
    }

    @Test
    public void facebookLoginWithoutAccountOpensSignUpPrefilled() throws Exception {
        // Set before the click so that the login flow sees this token and profile.
        LoginManager.setTestResult(new AccessToken("fb-token", Collections.singleton("email"), null),
                new Profile("fb-77", "Dana", "Ray", "Dana Ray"));
        GraphRequest.setTestResponse("me", new JSONObject("{\"id\":\"fb-77\",\"name\":\"Dana Ray\",\"email\":\"dana@example.com\"}"));
        Activity welcome = launch(new Intent(Intent.ACTION_MAIN));

        welcome.findViewById(R.id.button_fb_login).performClick();

        // There are two waits: first until the social login request reaches the server, then until
        // the app asks for a screen. peekNextStartedActivity leaves the intent queued so that
        // startNext can still take it.
        AppRunner.waitFor(() -> AppRunner.received(server, "/users/social/login"));
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity signUp = startNext();
        assertTrue(signUp instanceof SignUpActivity);
        // The email appears only in the "me" response, so the form must be filled from that
        // answer.
        assertEquals("dana@example.com", text(signUp, R.id.email));
        assertEquals("Dana Ray", text(signUp, R.id.username));
    }

    @Test
    public void twitterLoginOfLinkedUserOpensMain() throws Exception {
        twitter.approveAs(4242, "bob");
        Activity welcome = launch(new Intent(Intent.ACTION_MAIN));

        welcome.findViewById(R.id.button_twitter_login).performClick();
        Activity login = startNext();
        // 1 is the code this screen ends with on approval; the cancel test expects 2 from the same
        // screen.
        assertEquals(1, twitterAuthorize(login));

        returnResult(welcome, login);
        // The login that follows the result runs off the main thread, so the test waits for the
        // stored login before reading the user.
        AppRunner.waitFor(() -> new UserDataManager(app).isLoggedIn());
        assertEquals("bob", new UserDataManager(app).getUser().getUsername());
        assertTrue(startThroughRoot() instanceof MainActivity);
    }

    @Test
    public void settingsLoadsAndSavesProfile() throws Exception {
        // Stores a user so that settings opens signed in as u1/alice without going through
        // sign-in.
        AppRunner.storeUser("u1", "alice");
        Activity settings = start(SettingActivity.class, null);
        // Polls because the profile fields fill in only after a server answer is applied on the
        // main looper.
        AppRunner.waitFor(() -> "Alice".equals(text(settings, R.id.user_profile_display_name_text)));
        assertEquals("@alice", text(settings, R.id.user_profile_username));

        type(settings, R.id.user_profile_display_name_text, "Alice Lee");
        type(settings, R.id.user_profile_password_text, "secret9");
        settings.findViewById(R.id.user_profile_save).performClick();
        AppRunner.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // last picks the newest /users/edit, which is the save just made.
        assertEquals("Alice Lee", last("/users/edit").fields.get("display_name"));

        settings.findViewById(R.id.user_profile_user_image).performClick();
        pickPhoto(settings);
        // The photo upload is a second /users/edit request; the wait passes only once the newest
        // one carries profile_image.
        AppRunner.waitFor(() -> last("/users/edit").files.containsKey("profile_image"));

        settings.findViewById(R.id.tee_are_private_button).performClick();
        AppRunner.waitFor(() -> AppRunner.received(server, "/designs/private"));
        assertEquals("1", last("/designs/private").fields.get("private"));
    }

    @Test
    public void settingsLinksAccountsAndOpensItsPages() throws Exception {
        AppRunner.storeUser("u1", "alice");
        Activity settings = start(SettingActivity.class, null);
        // Waits for the info request, then runs queued main-thread work so its answer is applied
        // before any button is clicked.
        AppRunner.waitFor(() -> AppRunner.received(server, "/users/info"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        LoginManager.setTestResult(new AccessToken("fb-token", Collections.singleton("email"), null),
                new Profile("fb-9", "Alice", "Lee", "Alice Lee"));
        settings.findViewById(R.id.user_profile_facebook).performClick();
        // The button label flips between connect and disconnect, and each click is awaited through
        // that label.
        AppRunner.waitFor(() -> "Disconnect facebook".equals(text(settings, R.id.user_profile_facebook)));
        settings.findViewById(R.id.user_profile_facebook).performClick();
        AppRunner.waitFor(() -> "Connect facebook".equals(text(settings, R.id.user_profile_facebook)));
        // The disconnect request's social_connect field must name the Facebook id set above.
        assertTrue(last("/users/social/disconnect").fields.get("social_connect").contains("fb-9"));

        twitter.approveAs(555, "alice_t");
        settings.findViewById(R.id.user_profile_twitter).performClick();
        Activity login = startNext();
        assertEquals(1, twitterAuthorize(login));
        returnResult(settings, login);
        AppRunner.waitFor(() -> "Disconnect twitter".equals(text(settings, R.id.user_profile_twitter)));

        settings.findViewById(R.id.payment_method).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row 1 of the payment dialog's list; both the label and the stored method must
        // become PayPal.
        options.performItemClick(options, 1, 1);
        assertEquals("PayPal", text(settings, R.id.payment_method));
        assertEquals("PayPal", new UserDataManager(app).getPaymentMethod());

        settings.findViewById(R.id.show_QR_code).performClick();
        // getNextStartedActivity removes each intent it returns, so each call below sees only the
        // screen the preceding click asked for.
        Bundle qr = shadowOf(app).getNextStartedActivity().getBundleExtra("option");
        assertEquals("https://tees.example/qr/u1.png", qr.getString("url"));
        settings.findViewById(R.id.user_profile_privacy_policy).performClick();
        assertEquals("Privacy Policy", shadowOf(app).getNextStartedActivity().getBundleExtra("option").getString("title"));
        settings.findViewById(R.id.user_profile_feedback).performClick();
        // Feedback goes through a chooser, so the mail intent is the one wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@tees.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.user_profile_invite_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView invite = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the invite dialog leads to a chooser whose wrapped intent's text must end with
        // the username.
        invite.performItemClick(invite, 1, 1);
        Intent inviteMail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inviteMail.getStringExtra(Intent.EXTRA_TEXT).endsWith("user:alice"));
        settings.findViewById(R.id.check_for_new_design_resources).performClick();
        // The resource check is asserted only to send its request.
        AppRunner.waitFor(() -> AppRunner.received(server, "/assets/update"));

        // An unlink that fails leaves Twitter shown as linked.
        server.stop();
        settings.findViewById(R.id.user_profile_twitter).performClick();
        // The dialog is captured before the wait, so the wait tracks this dialog even if another
        // is shown later.
        Dialog unlinking = ShadowDialog.getLatestDialog();
        AppRunner.waitFor(() -> !unlinking.isShowing());
        assertEquals("Disconnect twitter", text(settings, R.id.user_profile_twitter));
    }

    @Test
    public void logoutUnregistersDeviceAndReturnsToWelcome() throws Exception {
        AppRunner.storeUser("u1", "alice");
        launch(new Intent(Intent.ACTION_MAIN));
        // Launching while signed in registers the device; the id becomes available once that
        // registration finishes.
        AppRunner.waitFor(() -> AppUtils.getDeviceId(app) != null);
        String deviceId = AppUtils.getDeviceId(app);
        Activity settings = start(SettingActivity.class, null);

        settings.findViewById(R.id.logout).performClick();

        AppRunner.waitFor(() -> AppRunner.received(server, "/devices/unregister"));
        // Logout must unregister the same id that launch registered.
        assertEquals(deviceId, last("/devices/unregister").fields.get("device_id"));
        assertFalse(new UserDataManager(app).isLoggedIn());
        Intent root = shadowOf(app).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TASK on the root intent means the whole back stack is replaced.
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Launching that root intent after logout must open the welcome screen.
        assertTrue(launch(root) instanceof WelcomeActivity);
    }

    @Test
    public void pushRegistersDeviceAndNotificationOpensTee() throws Exception {
        AppRunner.storeUser("u1", "alice");
        launch(new Intent(Intent.ACTION_MAIN));
        AppRunner.waitFor(() -> AppUtils.getDeviceId(app) != null);
        assertNotNull(last("/devices/register").fields.get("token"));

        Bundle data = new Bundle();
        data.putString("message", "Bob liked your tee");
        data.putString("extra", "{\"type\":0,\"id\":\"t2\",\"message\":\"\"}");
        // Calls the messaging service directly with a RemoteMessage built from the data bundle, as
        // a push delivery would.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Bob liked your tee", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Launches the content PendingIntent's saved intent as a tap would; the id t2 from the
        // extra JSON must reach TeeDetailActivity.
        launch(shadowOf(n.contentIntent).getSavedIntent());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(TeeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2", detail.getBundleExtra("tee_data").getString("teeId"));
    }

    @Test
    public void gcmMessageShowsNotificationWithRedirect() {
        Bundle data = new Bundle();
        data.putString("data", "{\"message\":\"New colours\"}");
        data.putString("extra", "{\"type\":2,\"url\":\"https://tees.example/news\"}");
        // This entry point takes a sender and a bundle; the message text sits inside the "data"
        // JSON.
        Robolectric.buildService(VelvitroGcmListenerService.class).create().get().onMessageReceived("sender", data);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New colours", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens RootActivity and passes the extra JSON unchanged as the
        // "redirect" string.
        assertEquals("{\"type\":2,\"url\":\"https://tees.example/news\"}", open.getStringExtra("redirect"));
    }

    // ---- rules and error paths ----------------------------------------------------------------

    @Test
    public void rejectedAccountRequestsShowWhy() throws Exception {
        Activity signIn = start(SignInActivity.class, null);
        // Saving the empty form must set an error on the username field.
        signIn.findViewById(R.id.save).performClick();
        assertNotNull(((EditText) signIn.findViewById(R.id.username)).getError());
        type(signIn, R.id.username, "alice");
        type(signIn, R.id.password, "nope");
        signIn.findViewById(R.id.save).performClick();
        AppRunner.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        signIn.findViewById(R.id.forget_password).performClick();
        Activity request = startNext();
        type(request, R.id.email, "nobody@example.com");
        request.findViewById(R.id.save).performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No account uses this email", dialogMessage(ShadowDialog.getLatestDialog()));
        // For an unknown email, the request screen stays open behind the dialog instead of
        // finishing.
        assertFalse(request.isFinishing());

        Activity signUp = start(SignUpActivity.class, null);
        type(signUp, R.id.username, "bob");
        type(signUp, R.id.email, "bob2@example.com");
        type(signUp, R.id.password, "abc12");
        signUp.findViewById(R.id.save).performClick();
        // The first password is refused on the form itself; the second passes the form, and the
        // server then rejects the username.
        assertNotNull(((EditText) signUp.findViewById(R.id.password)).getError());
        type(signUp, R.id.password, "abc 12");
        signUp.findViewById(R.id.save).performClick();
        AppRunner.waitFor(() -> "This username is taken".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twitterLoginCancelsWhenDeniedOrWithoutKeys() throws Exception {
        // Started directly with no intent, the Twitter login screen finishes at once with result
        // code 2 and shows no dialog.
        Activity noKeys = start(TwitterLoginActivity.class, null);
        assertTrue(noKeys.isFinishing());
        assertEquals(2, shadowOf(noKeys).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());

        Activity welcome = launch(new Intent(Intent.ACTION_MAIN));
        welcome.findViewById(R.id.button_twitter_login).performClick();
        Activity login = startNext();
        // No approval is set on the Twitter object in this test, so authorization ends with code
        // 2. The welcome screen then shows a cancel toast and sends no social login request.
        assertEquals(2, twitterAuthorize(login));
        returnResult(welcome, login);
        assertEquals("Twitter Login cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRunner.received(server, "/users/social/login"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    /** Starts the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    private Activity startNext() throws Exception {
        // Takes a start request off Robolectric's record and builds the activity from its
        // component class; an intent with no component would fail here.
        Intent next = shadowOf(app).getNextStartedActivity();
        return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Starts RootActivity as asked for last, and the screen it opens. */
    private Activity startThroughRoot() throws Exception {
        assertTrue(startNext() instanceof RootActivity);
        return startNext();
    }

    /** Like AppRunner.launch, keeping the screen to close it after the test. */
    private Activity launch(Intent rootIntent) throws Exception {
        // Setting the class makes RootActivity handle the given intent; startNext then opens
        // whatever RootActivity asked for.
        rootIntent.setClass(app, RootActivity.class);
        start(RootActivity.class, rootIntent);
        return startNext();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // receiveResult matches the finished screen's intent to the caller's for-result request;
        // the looper is then idled so the caller's result handling runs.
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Drives TwitterLoginActivity's web view through the stand-in's authenticate page (a WebView
     * loads nothing under Robolectric) and returns the activity's result code.
     */
    private static int twitterAuthorize(Activity login) throws Exception {
        WebView web = login.findViewById(R.id.twitter_login_web_view);
        AppRunner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Fetches the authenticate page over HTTP with redirects turned off, so the Location
        // header is the callback URL the page would redirect to.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        // The app's WebViewClient must intercept that callback URL, after which the screen
        // finishes on its own.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        AppRunner.waitFor(login::isFinishing);
        return shadowOf(login).getResultCode();
    }

    /** Answers the photo picker that the screen opened with a small PNG file. */
    private void pickPhoto(Activity host) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // An 8x8 RGB PNG is enough to act as a readable photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Takes the newest for-result request, checks that it is a picker, and answers it with the
        // file URI as RESULT_OK.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private VelvitroApiServer.Received last(String path) {
        return AppRunner.last(server, path);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage(Dialog dialog) {
        // AlertDialog places its message in the view with id android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
