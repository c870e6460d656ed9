package ltd.pte.wavea.gifteds;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts Gifted. Its surface gives no canvas and fires no callbacks, so this
 * class does the host's part: it fires the surface callbacks and draws frames into a bitmap, then
 * writes the last one to target/gifted.png. Run with mvn -q test -Dtest=GiftedStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class GiftedStart {
    @Test
    public void start() throws Exception {
        Gifted gifted = Robolectric.buildActivity(Gifted.class).setup().get();
        GiftedSurfaceView view = (GiftedSurfaceView) gifted.displayArea.getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            view.onDraw(new Canvas(frame));
            shadowOf(getMainLooper()).idle();
        }
        try (FileOutputStream out = new FileOutputStream("target/gifted.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Gifted drew scene " + gifted.currentScene + " (" + gifted.zoneImages.size()
                + " zone images, text \"" + gifted.textBox.getShowText().substring(0, gifted.shownChars)
                + "\") at " + frame.getWidth() + "x" + frame.getHeight() + " into target/gifted.png");
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }
}
