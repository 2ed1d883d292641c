/*
 * Robolectric tests, with native graphics, for making a design, with VelvitroApiServer started in
 * setUp and stopped in tearDown. They pick a source (text, scanned drawing, camera, album,
 * Instagram), then use the design screen and its editor controls, then save and share. Parceling,
 * database and locale checks sit alongside these flows. setUp also grants storage access and
 * clears FileProvider's static cache so file uris resolve in each test's own app. The flows move
 * intents between screens by hand: an intent started by one screen is read from its shadow and
 * used to build the next activity, and results go back through receiveResult. Pictures come from
 * sheet and writePng, written to the files the sources would return.
 */
package co.velvitro.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.velvitro.Quadrilateral;
import co.velvitro.android.fragment.DownloadingAssetsDialog;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;
import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.helper.TranslationHelper;
import co.velvitro.android.fragment.InstagramFragment;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.view.TeeViewEditText;
import co.velvitro.android.greendao.TeeStreamKeyword;
import co.velvitro.android.networking.DownloadAssetsService;
import co.velvitro.android.view.TeeView;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.server.InstagramStandIn;
import co.velvitro.server.VelvitroApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignTest {
    private VelvitroApiServer server;
    /**
     * The application under test; it gives access to the files and cache folders, the DAO session
     * and the shadow used for permissions and services.
     */
    private Velvitro app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = (Velvitro) RuntimeEnvironment.getApplication();
        // The user allows what the app asks for; the app can ask only for what its manifest declares.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The permission is granted only after checking that the manifest requests it, since an
        // app cannot receive a permission it does not declare.
        assertTrue(java.util.Arrays.asList(requested).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider keeps the folders of the first test's app in a static cache; each test has its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launchMainSignedIn() {
        // Stores u1 before the launch, so the main screen opens signed in.
        AppRunner.storeUser("u1", "alice");
        return AppRunner.launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Taps the + button and the option at index in the source dialog (text option first). */
    private static void pickSource(Activity main, int index) throws InterruptedException {
        pickSource(main.findViewById(R.id.add_button), index);
    }

    /** Taps the button that opens the source dialog and the option at index. */
    private static void pickSource(View button, int index) throws InterruptedException {
        button.performClick();
        // Waits for the AlertDialog of sources and clicks the list item at index. It then drains
        // the looper so that the started intent gets recorded.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A light grey sheet with corners (l,t) and (r,b) on a dark background. */
    private static Bitmap sheet(int w, int h, int l, int t, int r, int b) {
        // Example: sheet(600, 800, 100, 150, 500, 650) fills columns 100 to 499 and rows 150 to
        // 649, a 400x500 sheet, since r and b are exclusive.
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 30, 30));
        int[] row = new int[r - l];
        java.util.Arrays.fill(row, Color.rgb(230, 230, 220));
        for (int y = t; y < b; y++) {
            image.setPixels(row, 0, row.length, l, y, row.length, 1);
        }
        return image;
    }

    /** The file behind a uri of the app's FileProvider (res/xml/file_paths). */
    private File providedFile(Uri uri) {
        // The first path segment is the provider's path name. media maps to velvitro_media and any
        // other name to photos, both under getFilesDir.
        String dir = uri.getPathSegments().get(0).equals("media") ? "velvitro_media" : "photos";
        return new File(new File(app.getFilesDir(), dir), uri.getLastPathSegment());
    }

    private static void writePng(Bitmap image, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The design screen the host starts once Picasso hands over the picture (after 200 ms of the paused clock). */
    private static Intent designStartedBy(Activity host) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each round advances the paused clock by 250 ms, past the 200 ms batch delay, and pops
        // the next started intent. Intents without picked_picture are dropped along the way.
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return (started[0] = shadowOf(host).getNextStartedActivity()) != null && started[0].hasExtra("picked_picture");
        });
        return started[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        // Depth-first search in child order; it returns the first match, or null if there is none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        // The event is obtained with down and event times of 0 and no meta state, dispatched
        // straight to the view, and recycled afterwards.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow());
    }

    private static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow());
    }

    private static List<String> texts(android.view.Window window) {
        List<String> out = new ArrayList<>();
        // Gathers the texts of the whole window through its decor view, so dialogs and activities
        // are read the same way.
        AppRunner.collectTexts(window.getDecorView(), out);
        return out;
    }

    @Test
    public void textSourceLeadsThroughClothingToTextEditor() throws Exception {
        Activity main = launchMainSignedIn();
        // Index 0 is the text-only source, which starts the design screen for a result.
        pickSource(main, 0);
        Intent design = shadowOf(main).getNextStartedActivityForResult().intent;

        DesignTeeActivity activity = Robolectric.buildActivity(DesignTeeActivity.class, design).setup().get();
        // The design screen first lists the clothing it offers.
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("T-Shirt", "Tank Top")));
        ListView clothing = activity.findViewById(R.id.product_list);
        // Picks the first clothing row, which brings up the editor fragment.
        clothing.performItemClick(clothing.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("design_tee_fragment"));
        assertTrue(texts(activity).toString(), texts(activity).contains("YOUR TEXT"));
    }

    @Test
    public void welcomeTryButtonFromTheFourthTeeStartsADesign() throws Exception {
        // No user is stored here, so the app opens on the welcome stream.
        Activity welcome = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = welcome.findViewById(R.id.teeStreamViewPager);
        AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // Moves to the fourth page and drains the looper so that the fragments for pages 2 and 3
        // exist.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View third = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        View tryButton = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.try_button);
        // Only the fourth tee shows a try button; the third tee hides it.
        assertEquals(View.GONE, third.findViewById(R.id.try_button).getVisibility());
        assertEquals(View.VISIBLE, tryButton.getVisibility());

        // The try button opens the same source dialog as the + button.
        pickSource(tryButton, 0);

        Intent design = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(DesignTeeActivity.class.getName(), design.getComponent().getClassName());
    }

    @Test
    public void scannedDrawingIsCroppedAndReachesTheDesignScreen() throws Exception {
        Activity main = launchMainSignedIn();
        // Index 1 is the scan source, which starts ScanDrawingActivity for a result.
        pickSource(main, 1);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanDrawingActivity activity = Robolectric.buildActivity(ScanDrawingActivity.class, scan).setup().get();
        // The scan screen asks the camera for a picture right away, giving an output uri from
        // FileProvider.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part: a 400x500 sheet from (100,150) to (500,650) on a 600x800
        // picture, written to the file behind the uri.
        writePng(sheet(600, 800, 100, 150, 500, 650), providedFile(photo));

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // A corner drag that a parent cancels leaves no magnifier behind.
        View corner = ((android.view.ViewGroup) activity.findViewById(R.id.quad_view)).getChildAt(0);
        android.view.ViewGroup root = (android.view.ViewGroup) corner.getRootView();
        // Notes the root's child count before the drag, so a magnifier left behind would show up
        // as an extra child.
        int rootChildren = root.getChildCount();
        touch(corner, android.view.MotionEvent.ACTION_DOWN, 5, 5);
        touch(corner, android.view.MotionEvent.ACTION_CANCEL, 5, 5);
        assertEquals(rootChildren, root.getChildCount());
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        // The full picture can't be read: the loading dialog goes and the user can try again.
        File full = providedFile(photo);
        // Moving the file away makes the full picture unreadable for this attempt.
        assertTrue(full.renameTo(new File(full.getPath() + ".away")));
        shadowOf(activity).clickMenuItem(R.id.menu_color_correct_done);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog has to close, and the screen stays open so the user can try again.
        AppRunner.waitFor(() -> !loading.isShowing());
        assertTrue(!activity.isFinishing());
        // With the file back in place, the same menu item succeeds and finishes the screen.
        assertTrue(new File(full.getPath() + ".away").renameTo(full));
        shadowOf(activity).clickMenuItem(R.id.menu_color_correct_done);
        AppRunner.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Passes the scan result to main, which then starts the design screen for a result.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, null);
        Intent design = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DesignTeeActivity.class.getName(), design.getComponent().getClassName());
        Bitmap picked = android.graphics.BitmapFactory.decodeFile(design.getStringExtra("picked_picture"));
        // The 400x500 sheet, scaled so its long side is 1200.
        assertEquals(960, picked.getWidth(), 30);
        assertEquals(1200, picked.getHeight(), 30);
    }

    @Test
    public void assetUpdateDownloadsTheNewerBundleIntoTheDatabase() throws Exception {
        Activity main = launchMainSignedIn();
        // peek waits without popping; the service intent is taken on the next line.
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        // The download dialog is already showing before the service runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadingAssetsDialog);

        // Runs the IntentService's handler on the test thread, so the download finishes before the
        // next line.
        Robolectric.buildIntentService(DownloadAssetsService.class, download).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.downloading_assets_message_completed)));
        boolean retro = false;
        // Retro is a keyword that comes from the downloaded bundle.
        for (TeeStreamKeyword k : app.getNewDaoSession().getTeeStreamKeywordDao().loadAll()) {
            retro |= "Retro".equals(k.getName());
        }
        assertTrue(retro);
        // The stored version is now current: the next check downloads nothing.
        ((BaseActivity) main).checkAssetsUpdate();
        // The update check runs off the main thread, so the test sleeps before draining the
        // looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void cornersOfTheSheetComeOutTopLeftTopRightBottomRightBottomLeft() {
        // A 1200x900 picture with the sheet at (200,100) to (1000,800); corners are allowed 12 px
        // of error.
        Quadrilateral q = ScanDrawingActivity.findCornerBitmap(sheet(1200, 900, 200, 100, 1000, 800));
        float tol = 12;
        assertEquals(200, q.tl.x, tol); assertEquals(100, q.tl.y, tol);
        assertEquals(1000, q.tr.x, tol); assertEquals(100, q.tr.y, tol);
        assertEquals(1000, q.br.x, tol); assertEquals(800, q.br.y, tol);
        assertEquals(200, q.bl.x, tol); assertEquals(800, q.bl.y, tol);
        // No sheet: an inset rectangle, never null.
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Quadrilateral none = ScanDrawingActivity.findCornerBitmap(blank);
        // The inset is a tenth of each side: 300 / 10 = 30 for the left edge and 200 - 200 / 10 =
        // 180 for the bottom.
        assertEquals(30, none.tl.x, 1); assertEquals(180, none.br.y, 1);
    }

    @Test
    public void albumPictureIsStyledFilteredSavedAndPublished() throws Exception {
        Activity main = launchMainSignedIn();
        // Index 3 is the album, which is asked for through ACTION_PICK.
        pickSource(main, 3);
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(app.getCacheDir(), "album.png");
        writePng(sheet(400, 600, 50, 50, 350, 550), picture);
        // The picked picture comes back as a file uri on the result intent.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent[] started = new Intent[1];
        // Picasso hands its results over in batches after 200 ms of the (paused) clock.
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].hasExtra("picked_picture");
        });
        // Builds the design screen from the intent that carries picked_picture.
        DesignTeeActivity design = Robolectric.buildActivity(DesignTeeActivity.class, started[0]).setup().get();

        ListView clothing = design.findViewById(R.id.product_list);
        clothing.performItemClick(clothing.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView styles = design.findViewById(R.id.selectStyleListView);
        // Picks the first style, then the black and white filter, then Done.
        styles.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        design.findViewById(R.id.designTeeImageFilterBW).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(design).clickMenuItem(R.id.menu_done);
        shadowOf(Looper.getMainLooper()).idle();

        Intent save = shadowOf(design).getNextStartedActivity();
        SaveTeeActivity saveTee = Robolectric.buildActivity(SaveTeeActivity.class, save).setup().get();
        // The save screen sends the design as soon as it opens, before the user fills in any
        // field.
        AppRunner.waitFor(() -> AppRunner.received(server, "/designs/send"));
        ((android.widget.EditText) saveTee.findViewById(R.id.saveTeeDescription)).setText("Night sky");
        // Turns on remixing, then saves, which uploads the image and the details.
        saveTee.findViewById(R.id.saveTeeAllowRemixToggleButton).performClick();
        saveTee.findViewById(R.id.save).performClick();
        AppRunner.waitFor(() -> AppRunner.received(server, "/designs/send_image"));

        VelvitroApiServer.Received sent = server.received().stream()
                .filter(r -> r.path.equals("/designs/send")).findFirst().get();
        assertTrue(sent.fields.get("dataset"), sent.fields.get("dataset").contains("\"filter\":\"B\\u0026W\""));
        assertTrue(sent.files.containsKey("canvas_image"));
        // The last detail request carries the description and the remix flag.
        VelvitroApiServer.Received detail = AppRunner.last(server, "/designs/detail");
        assertEquals("Night sky", detail.fields.get("detail"));
        // Remix is allowed without publishing for sale.
        assertEquals("1", detail.fields.get("enable_redesign"));
    }

    @Test
    public void cameraPictureReachesTheDesignScreen() throws Exception {
        Activity main = launchMainSignedIn();
        // Index 2 is the camera, asked for through ACTION_IMAGE_CAPTURE.
        pickSource(main, 2);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = providedFile(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // 1200x1600 with the left half light, columns 0 to 599, and the right half dark.
        writePng(sheet(1200, 1600, 0, 0, 600, 1600), photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Intent design = designStartedBy(main);
        assertEquals(DesignTeeActivity.class.getName(), design.getComponent().getClassName());
        Bitmap picked = android.graphics.BitmapFactory.decodeFile(design.getStringExtra("picked_picture"));
        // 1200x1600 fitted into 800x1200 scales by 2/3, giving a width of 800.
        assertEquals(800, picked.getWidth());
        // The light left half stays on the left (the picture is stored lossy).
        assertTrue(Color.red(picked.getPixel(100, 600)) > 200);
        assertTrue(Color.red(picked.getPixel(700, 600)) < 60);
        // The camera's file is a temporary one.
        assertTrue(!photo.exists());
    }

    @Test
    public void instagramPictureReachesTheDesignScreen() throws Exception {
        // Starts InstagramStandIn, whose approve call lets the sign-in go through; the finally
        // block stops it.
        InstagramStandIn instagram = InstagramStandIn.start();
        try {
            instagram.approve();
            Activity main = launchMainSignedIn();
            // Index 4 is the Instagram source, started for a result.
            pickSource(main, 4);
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity source = Robolectric.buildActivity(InstagramSourceActivity.class, pick).setup().get();
            // The WebView loads nothing here: the test follows the sign-in page's redirect itself.
            WebView web = source.findViewById(R.id.instagramSigninWebView);
            // Requests the sign-in url without following redirects and passes the Location header
            // to the WebViewClient. The client must take it over by returning true.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
            GridView grid = source.findViewById(R.id.instagramAlbumGridView);
            // The grid fills with every picture that InstagramStandIn lists.
            AppRunner.waitFor(() -> grid.getAdapter().getCount() == InstagramStandIn.PICTURES.length);

            // Picks the second picture; the source screen finishes with RESULT_OK and a result
            // intent.
            grid.performItemClick(null, 1, 1);
            AppRunner.waitFor(source::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(source).getResultCode());
            // Forwards the source's result to main, which starts the design screen.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(source).getResultIntent());

            Intent design = shadowOf(main).getNextStartedActivityForResult().intent;
            Bitmap picked = android.graphics.BitmapFactory.decodeFile(design.getStringExtra("picked_picture"));
            // The 1200x900 picture fitted to 800x1200.
            assertEquals(800, picked.getWidth());
            // Scaling by 800 / 1200 = 2/3 turns the height of 900 into 600.
            assertEquals(600, picked.getHeight());
            TeeDesignAttr.ImageMediaData media = design.getParcelableExtra("image_media_data");
            // The design keeps the chosen picture's data, which includes its id m1.
            assertTrue(media.ig_media_data.contains("\"id\":\"m1\""));
        } finally {
            instagram.stop();
        }
    }

    @Test
    public void instagramTokenFromTheArgumentsLoadsTheGridOnce() throws Exception {
        InstagramStandIn instagram = InstagramStandIn.start();
        try {
            instagram.approve();
            // Takes a token straight from the auth endpoint, reading it from the redirect's
            // access_token parameter.
            HttpURLConnection auth = (HttpURLConnection) new URL(System.getProperty("velvitro.instagram.auth")
                    + "?client_id=c&redirect_uri=back&response_type=token").openConnection();
            auth.setInstanceFollowRedirects(false);
            android.os.Bundle args = new android.os.Bundle();
            args.putString("accessToken", auth.getHeaderField("Location").split("access_token=")[1]);
            // The fragment receives the token in its arguments and is added to a bare
            // AppCompatActivity with commitNow.
            InstagramFragment fragment = new InstagramFragment();
            fragment.setArguments(args);
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            // Left and opened again while the page is on its way.
            host.pause().resume();

            GridView grid = fragment.getView().findViewById(R.id.instagramAlbumGridView);
            assertEquals(View.VISIBLE, grid.getVisibility());
            AppRunner.waitFor(() -> grid.getAdapter().getCount() == InstagramStandIn.PICTURES.length);
            // After the first load, the test waits and drains again, so that a second load would
            // show up as a larger count.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(InstagramStandIn.PICTURES.length, grid.getAdapter().getCount());
        } finally {
            instagram.stop();
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void designClothingSurvivesAParcelAndEditorTextSizeKeepsItsUnit() {
        TeeDesign design = Velvitro.gson.fromJson("{\"id\":\"t3\",\"colorId\":3,\"clothingId\":2}", TeeDesign.class);
        // setDataPosition(0) rewinds the parcel before it is read back.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        design.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2, TeeDesign.CREATOR.createFromParcel(parcel).getClothingId());

        // 40 px, then 40 sp (80 px at xhdpi).
        TeeViewEditText text = new TeeViewEditText(app);
        // Setting a px size first checks that the later sp call switches the unit instead of
        // keeping px.
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 40);
        assertEquals(80, text.getTextSize(), 1);
    }

    @Test
    public void clothKeepsItsCanvasAndDesignFlagThroughAParcelAndSavesOverItsRow() {
        ClothDao dao = app.getNewDaoSession().getClothDao();
        // The first cloth stored in the local database.
        Cloth cloth = dao.loadAll().get(0);
        cloth.modelCanvas = new float[] {1, 2, 3, 4};
        cloth.enableDesign = true;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        cloth.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Cloth back = Cloth.CREATOR.createFromParcel(parcel);
        // The canvas values read as left, top, width and height: 1 + 3 = 4 and 2 + 4 = 6, which
        // gives RectF(1, 2, 4, 6).
        assertEquals(new android.graphics.RectF(1, 2, 4, 6), back.getModelCanvasRect());
        assertTrue(back.getEnableDesign());

        // save writes over the existing row; a fresh session then reads the stored canvas back.
        dao.save(cloth);
        assertEquals(4, app.getNewDaoSession().getClothDao().load(cloth.getId()).modelCanvas[3], 0);
    }

    @Test
    public void simplifiedChineseDevicesGetSimplifiedNames() {
        Locale before = Locale.getDefault();
        try {
            // A simplified Chinese locale for mainland China; the finally block restores the
            // previous default for the later tests.
            Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
            Clothing clothing = new Clothing();
            clothing.name_zh_hans = "T恤";
            clothing.name_zh_hant = "T卹";
            // Under this locale the simplified name is chosen over the traditional one.
            assertEquals("T恤", TranslationHelper.getClothingName(clothing));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void remixFromTeeDetailOpensTheDesignWithItsDataset() throws Exception {
        launchMainSignedIn();
        // Extras for remixing design t1 in colour 1, with remix allowed.
        android.os.Bundle tee = new android.os.Bundle();
        tee.putString("userId", "u1");
        tee.putString("teeId", "t1");
        tee.putString("targetUserId", "u1");
        tee.putInt("colorId", 1);
        tee.putString("teeCanvasImage", "clothes/canvas_overlay.png");
        tee.putBoolean("allowRemix", true);
        Activity detail = Robolectric.buildActivity(TeeDetailActivity.class, new Intent().putExtra("tee_data", tee)).setup().get();
        detail.findViewById(R.id.remix_button).performClick();
        Intent remix = shadowOf(detail).getNextStartedActivity();

        DesignTeeActivity design = Robolectric.buildActivity(DesignTeeActivity.class, remix).setup().get();
        // The design screen loads the parent design's dataset from the server.
        AppRunner.waitFor(() -> AppRunner.received(server, "/designs/redataset"));
        ListView styles = design.findViewById(R.id.selectStyleListView);
        // Waits for the style row with SUNNY DAY, then taps each row whose dataset's first text is
        // SUNNY DAY.
        AppRunner.waitFor(() -> texts(design).contains("SUNNY DAY"));
        for (int i = 0; i < styles.getChildCount(); i++) {
            java.util.List<co.velvitro.android.model.DatasetText> rowTexts = ((TeeView) styles.getChildAt(i)).teeDataset.texts;
            if (!rowTexts.isEmpty() && "SUNNY DAY".equals(rowTexts.get(0).text)) {
                styles.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        androidx.fragment.app.Fragment editor = design.getSupportFragmentManager().findFragmentByTag("design_tee_fragment");
        // The editor knows which design it remixes through parent_tee_id.
        assertEquals("t1", editor.getArguments().getString("parent_tee_id"));
        assertTrue(texts(design).toString(), texts(design).contains("SUNNY DAY"));
    }

    @Test
    public void editorControlsChangeTheSavedDesign() throws Exception {
        launchMainSignedIn();
        File picture = new File(app.getCacheDir(), "picked.png");
        writePng(sheet(400, 600, 50, 50, 350, 550), picture);
        android.os.Bundle data = new android.os.Bundle();
        // A new design with a picture already picked, so the style list offers pictures.
        data.putBoolean("is_create_tee", true);
        DesignTeeActivity design = Robolectric.buildActivity(DesignTeeActivity.class, new Intent()
                .putExtra("select_style_data", data).putExtra("picked_picture", picture.getPath())).setup().get();
        ListView clothing = design.findViewById(R.id.product_list);
        clothing.performItemClick(clothing.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The second style has a picture and a text.
        ((ListView) design.findViewById(R.id.selectStyleListView)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The TeeView that the editor draws into and edits.
        TeeView tee = find(design.getWindow().getDecorView(), TeeView.class);

        // Text: add one, type it, colour, alignment, size.
        design.findViewById(R.id.text_edit_mode_button).performClick();
        design.findViewById(R.id.designTeeAddTextButton).performClick();
        // Fills only the empty EditText, the one just added, because the style's own text is not
        // empty.
        for (int i = 0; i < tee.getChildCount(); i++) {
            if (tee.getChildAt(i) instanceof android.widget.EditText && ((android.widget.EditText) tee.getChildAt(i)).length() == 0) {
                ((android.widget.EditText) tee.getChildAt(i)).setText("HELLO");
            }
        }
        // A touch at (0,1) on the colour picker picks the colour under that point.
        touch(design.findViewById(R.id.designTeeTextColorPickerImage), android.view.MotionEvent.ACTION_DOWN, 0, 1);
        design.findViewById(R.id.designTeeTextAlignButton).performClick();
        design.findViewById(R.id.designTeeTextPlusButton).performClick();
        // One tap of the align button moves the alignment to RIGHT.
        assertEquals(TeeView.Alignment.RIGHT, tee.getAlignment());

        // Picture: move it and reset, then the saturation slider.
        design.findViewById(R.id.image_edit_mode_button).performClick();
        // Drags the picture by (60, 40); the update copies its position into the dataset, where x
        // has to be positive.
        touch(tee, android.view.MotionEvent.ACTION_DOWN, 100, 100);
        touch(tee, android.view.MotionEvent.ACTION_MOVE, 160, 140);
        touch(tee, android.view.MotionEvent.ACTION_UP, 160, 140);
        tee.canvasImage.updateTeeDatasetTransformation(tee.teeDataset);
        assertTrue(tee.teeDataset.imageTranslation.getX() > 0);
        // reset puts the picture back; the custom filter's saturation is then set to 100.
        shadowOf(design).clickMenuItem(R.id.menu_reset);
        design.findViewById(R.id.custom_filter_button).performClick();
        ((android.widget.SeekBar) design.findViewById(R.id.designTeeCustomFilterSaturationSeekbar)).setProgress(100);

        // Tee colour: the last colour button.
        android.view.ViewGroup colors = design.findViewById(R.id.color_selector);
        // Colour buttons carry their colour id as their tag.
        android.view.View last = colors.getChildAt(colors.getChildCount() - 1);
        last.performClick();
        shadowOf(design).clickMenuItem(R.id.menu_done);
        shadowOf(Looper.getMainLooper()).idle();

        // SendTeeHelper.param is the static design that Done hands over for saving.
        co.velvitro.android.networking.v1.clientParam.TeeDesignAttr saved = co.velvitro.android.helper.SendTeeHelper.param;
        assertEquals(Integer.parseInt(last.getTag().toString()), saved.color_id);
        // Two texts: the style's YOUR TEXT first, then the added HELLO.
        assertEquals(2, saved.dataset.texts.size());
        assertEquals("YOUR TEXT", saved.dataset.texts.get(0).text);
        assertEquals("HELLO", saved.dataset.texts.get(1).text);
        // Size 21 after one tap of plus, and 239 as the first colour part from the picked point.
        assertEquals(21, saved.dataset.texts.get(1).fontSize, 0);
        assertEquals(239, saved.dataset.texts.get(1).color.get(0), 0);
        // The reset undid the drag.
        assertEquals(0, saved.dataset.imageTranslation.getX(), 0);
        assertEquals("gpu-custom", saved.dataset.filter);
        // Saturation at progress 100 is stored as 2 in the third slot.
        assertEquals(2f, saved.dataset.customFilterValue.get(2), 0);
        assertEquals(SaveTeeActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingWhenSignedOutAsksToSignUpFirst() throws Exception {
        DesignTeeActivity design = textDesignWithDonePressed();

        // Signed out, Done asks for sign-up first, started for a result.
        Intent signUp = shadowOf(design).getNextStartedActivityForResult().intent;
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // Nothing is saved yet: the one screen started is the sign-up.
        assertEquals(signUp, shadowOf(design).getNextStartedActivity());
        assertEquals(null, shadowOf(design).getNextStartedActivity());
        // Signs in, then returns OK from sign-up; the design goes on to the save screen with u1 as
        // its owner.
        AppRunner.storeUser("u1", "alice");
        shadowOf(design).receiveResult(signUp, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SaveTeeActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u1", co.velvitro.android.helper.SendTeeHelper.param.object_id);
    }

    @Test
    public void savedDesignIsSharedOnFacebookAndTwitterAsksToSignIn() throws Exception {
        launchMainSignedIn();
        DesignTeeActivity design = textDesignWithDonePressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the save screen from the intent that Done started.
        Activity saveTee = Robolectric.buildActivity(SaveTeeActivity.class, shadowOf(design).getNextStartedActivity()).setup().get();
        AppRunner.waitFor(() -> AppRunner.received(server, "/designs/send"));

        // Facebook: cancelled unless the test approves; Twitter: the account is not linked yet.
        android.view.View facebook = saveTee.findViewById(R.id.saveTeeFacebookButton);
        facebook.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a test result the Facebook login is cancelled, so the button stays unselected.
        assertTrue(!facebook.isSelected());
        // Sets a token with publish_actions and a post id, so the login and the share succeed.
        com.facebook.login.LoginManager.setTestResult(new com.facebook.AccessToken("fb-token",
                java.util.Collections.singleton("publish_actions"), null), null);
        com.facebook.share.widget.ShareDialog.setTestPostId("post-1");
        try {
            facebook.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(facebook.isSelected());
            // Twitter is not linked yet, so tapping it starts its login for a result.
            saveTee.findViewById(R.id.saveTeeTwitterButton).performClick();
            assertEquals(TwitterLoginActivity.class.getName(),
                    shadowOf(saveTee).getNextStartedActivityForResult().intent.getComponent().getClassName());

            saveTee.findViewById(R.id.save).performClick();
            // Saving shares the design; the share shows up as a logEvent share line under the
            // FirebaseAnalytics log tag.
            AppRunner.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                    .anyMatch(l -> l.msg.startsWith("logEvent share")));
        } finally {
            // Clears the static test hooks and logs out, so later tests start without this login.
            com.facebook.login.LoginManager.setTestResult(null, null);
            com.facebook.login.LoginManager.getInstance().logOut();
            com.facebook.share.widget.ShareDialog.setTestPostId(null);
        }
    }

    /** A text-only design on the first clothing, with Done pressed in the editor. */
    private static DesignTeeActivity textDesignWithDonePressed() {
        // A new design with no picked picture and select_style set to false.
        android.os.Bundle data = new android.os.Bundle();
        data.putBoolean("is_create_tee", true);
        DesignTeeActivity design = Robolectric.buildActivity(DesignTeeActivity.class, new Intent()
                .putExtra("select_style_data", data).putExtra("select_style", false)).setup().get();
        ListView clothing = design.findViewById(R.id.product_list);
        // Picks the first clothing, then presses Done without making any edit.
        clothing.performItemClick(clothing.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(design).clickMenuItem(R.id.menu_done);
        return design;
    }
}
