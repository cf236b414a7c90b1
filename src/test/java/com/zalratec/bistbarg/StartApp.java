package com.zalratec.bistbarg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalratec.bistbarg.stubs.NewsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: starts the app as a device does against the news server stand-in,
 * follows every screen it opens, prints the one it lands on and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsBackend backend = new NewsBackend();
        // Proxying makes the app's requests reach the local backend.
        backend.start();
        backend.useAsProxy();
        Activity screen = Device.launch();
        // Follows every screen the app asks for and stops once no new intent comes.
        for (Intent next = waitForNext(); next != null; next = waitForNext()) {
            screen = Device.start(next);
        }
        System.out.println(Device.screen(screen));
        View root = screen.getWindow().getDecorView();
        // The window is measured and laid out by hand at exactly 480×800, so the drawing fills the
        // bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        backend.stop();
    }

    /** The next screen the app asks for within a few seconds, or null when it stays. */
    private static Intent waitForNext() {
        // Up to 20 settle rounds; the first intent started ends the wait.
        for (int i = 0; i < 20; i++) {
            Device.settle();
            Intent next = Device.started();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
