package co.velvitro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import co.velvitro.server.VelvitroApiServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): not part of the test suite. Starts the API replacement, launches the
 * app from RootActivity, prints the texts of the first screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VelvitroApiServer server = AppRunner.startServer();
        try {
            Activity screen = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
            // Give the stream time to arrive from the server.
            AppRunner.waitFor(() -> AppRunner.received(server, "/designs/tstream"));
            // and the images time to load on the image loader's threads.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            View root = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            AppRunner.collectTexts(root, texts);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : texts) {
                System.out.println("  " + text);
            }

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
        } finally {
            server.stop();
        }
    }
}
