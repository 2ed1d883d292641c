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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.view.TeeView;
import co.velvitro.server.VelvitroApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {
    private VelvitroApiServer server;
    private Velvitro app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = (Velvitro) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launchMainSignedIn() {
        new UserDataManager(app).setUser(Velvitro.gson.fromJson(
                "{\"objectId\":\"u1\",\"username\":\"alice\",\"social\":[]}", VelvitroUser.class));
        return AppRunner.launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Taps the + button and the option at index in the source dialog; returns the activity started. */
    private Intent pickSource(Activity main, int index) throws InterruptedException {
        main.findViewById(R.id.add_button).performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(index), index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult() == null ? null : null;
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        AppRunner.collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void textSourceLeadsThroughClothingToTextEditor() throws Exception {
        Activity main = launchMainSignedIn();
        main.findViewById(R.id.add_button).performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        Intent design = shadowOf(main).getNextStartedActivityForResult().intent;

        DesignTeeActivity activity = Robolectric.buildActivity(DesignTeeActivity.class, design).setup().get();
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("T-Shirt", "Tank Top")));
        ListView clothing = activity.findViewById(R.id.product_list);
        clothing.performItemClick(clothing.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("design_tee_fragment"));
        assertTrue(texts(activity).toString(), texts(activity).contains("YOUR TEXT"));
    }
}
