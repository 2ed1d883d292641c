package co.velvitro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.server.VelvitroApiServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric as Android would: from the launcher, against the API replacement. */
final class AppRunner {
    private AppRunner() {
    }

    static VelvitroApiServer startServer() throws Exception {
        return VelvitroApiServer.start(0);
    }

    /** Launches RootActivity with the intent and starts the activity it opens. */
    static Activity launch(Intent rootIntent) {
        Velvitro app = (Velvitro) RuntimeEnvironment.getApplication();
        rootIntent.setClass(app, RootActivity.class);
        Robolectric.buildActivity(RootActivity.class, rootIntent).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run until the condition holds (answers arrive from the io threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean received(VelvitroApiServer server, String path) {
        return last(server, path) != null;
    }

    /** The last request the server received on the path, or null. */
    static VelvitroApiServer.Received last(VelvitroApiServer server, String path) {
        VelvitroApiServer.Received found = null;
        for (VelvitroApiServer.Received r : server.received().toArray(new VelvitroApiServer.Received[0])) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** Stores a signed-in user the way the app keeps it. */
    static void storeUser(String id, String username) {
        new UserDataManager(RuntimeEnvironment.getApplication()).setUser(Velvitro.gson.fromJson(
                "{\"objectId\":\"" + id + "\",\"username\":\"" + username + "\",\"social\":[]}", VelvitroUser.class));
    }

    /** The texts of the visible text views, in layout order. */
    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
