/*
 * Drives Gifted through Robolectric. Each test builds a fresh activity, which loads scene 1; it
 * can then load a test scene by setting currentScene and calling reload. It renders frames by
 * calling the view's onDraw into an 800 x 480 bitmap and idling the main looper so that tasks
 * posted during drawing run. The assertions check pixel colours at points or within rectangles,
 * the activity's fields, and the shadowed sound pool, keyboard and surface callbacks.
 */
package ltd.pte.wavea.gifteds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Gifted through its Activity, from the start, on an 800 x 480 screen so that base units are pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class GiftedTest {
    /**
     * Exact ARGB values compared with getPixel; the last four are the colours the tests expect
     * where zone, graphic, code-block and iframe images are drawn.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int ZONE = 0xFF1E3C96;
    private static final int GRAPHIC = 0xFF28AA3C;
    private static final int CODE = 0xFFE68214;
    private static final int IFRAME = 0xFF808080;

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity. The static
     * typingSound and SoundSettings.audioManager are replaced by each onCreate.
     */
    private final Gifted gifted = Robolectric.buildActivity(Gifted.class).setup().get();
    private final GiftedSurfaceView view = (GiftedSurfaceView) gifted.displayArea.getChildAt(0);

    private void load(int scene) {
        gifted.currentScene = scene;
        gifted.reload();
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        // Idling runs the tasks the draw posted, such as field updates and scene reloads, before
        // the caller asserts anything.
        shadowOf(getMainLooper()).idle();
        return bitmap;
    }

    /**
     * Only the last bitmap is returned, but every frame advances state such as shownChars and the
     * typing sound.
     */
    private Bitmap frames(int count) {
        Bitmap bitmap = frame();
        for (int i = 1; i < count; i++) {
            bitmap = frame();
        }
        return bitmap;
    }

    /**
     * Right and bottom are exclusive, and a single exactly matching pixel is enough.
     */
    private static boolean shows(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fake holder never fires its callbacks, so they are called by hand to start or stop the
     * draw thread.
     */
    private void surface(boolean created) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    @Test
    public void startsOnSceneOneAndDrawsIt() {
        Bitmap frame = frames(40);
        assertEquals(1, gifted.currentScene);
        assertEquals(ZONE, frame.getPixel(400, 60));
        assertTrue(shows(frame, 250, 130, 460, 160, WHITE));
        load(99);
        assertEquals("Welcome to Gifted.", gifted.textBox.getShowText());
    }

    @Test
    public void zonesAreCachedWithTheBoxesBeneathImage99() {
        load(10);
        Bitmap frame = frame();
        assertEquals(ZONE, frame.getPixel(400, 60));
        // The red appears in the cached zone bitmap but not in the frame, which shows the boxes
        // are drawn into the cache beneath image 99.
        assertTrue(shows(gifted.zoneBitmap, 400, 280, 430, 301, RED));
        assertFalse(shows(frame, 400, 280, 430, 301, RED));
        // Drawing a frame uses up the redraw request that reload set.
        assertFalse(gifted.pbRedraw);
    }

    @Test
    public void pbEnabledReusesTheCacheUntilRedrawAndSkipLastsOneFrame() {
        load(10);
        gifted.pbEnabled = true;
        frame();
        gifted.zoneImages.clear();
        // The zone images are gone, yet the cached bitmap is still drawn because pbEnabled reuses
        // it.
        assertEquals(ZONE, frame().getPixel(400, 60));
        gifted.skipZoneDraw = true;
        assertEquals(BLACK, frame().getPixel(400, 60));
        // skipZoneDraw blanks only one frame; the frame after it shows the cache again.
        assertEquals(ZONE, frame().getPixel(400, 60));
        gifted.pbRedraw = true;
        // The rebuild uses the now-empty set, so the zone area turns black and the red boxes are
        // no longer covered.
        assertEquals(BLACK, frame().getPixel(400, 60));
        assertTrue(shows(frame(), 400, 280, 430, 301, RED));
    }

    @Test
    public void aMissingImageKeepsTheCachedZonesUnlessR22() {
        load(10);
        frame();
        load(11);
        // Scene 11 has one zone image that fails to load; the previous cache stays on screen until
        // state R22 is "1".
        assertEquals(1, Gifted.missingZoneImages(gifted, 11));
        assertEquals(ZONE, frame().getPixel(400, 60));
        gifted.state.put("R22", "1");
        assertEquals(BLACK, frame().getPixel(400, 60));
    }

    @Test
    public void actionBoxesWithoutZonesTextActionsWithZones() {
        load(12);
        Bitmap frame = frame();
        // Scene 12 has no zone images; only the green box is expected in these two spots, while
        // scene 10's zones bring up the blue text action.
        assertTrue(shows(frame, 10, 280, 40, 301, GREEN));
        assertFalse(shows(frame, 10, 280, 40, 301, RED));
        assertFalse(shows(frame, 100, 280, 130, 301, BLUE));
        load(10);
        assertTrue(shows(frame(), 400, 330, 430, 351, BLUE));
    }

    @Test
    public void graphicsHideByTypeAndCodeBlocksShowWhenVisible() {
        load(12);
        Bitmap frame = frame();
        // The graphics at x 50, 150 and 250: the last two are black until codeBlocksVisible turns
        // on the code block at 250.
        assertEquals(GRAPHIC, frame.getPixel(50, 230));
        assertEquals(BLACK, frame.getPixel(150, 230));
        assertEquals(BLACK, frame.getPixel(250, 230));
        gifted.codeBlocksVisible = true;
        assertEquals(CODE, frame().getPixel(250, 230));
    }

    @Test
    public void actionsAtTenOrMoreAreDarkened() {
        load(12);
        Bitmap frame = frame();
        // At 350 the pixel is neither the graphic's colour nor black, meaning it is darkened; at
        // 450 it keeps the graphic's colour.
        assertNotEquals(GRAPHIC, frame.getPixel(350, 410));
        assertNotEquals(BLACK, frame.getPixel(350, 410));
        assertEquals(GRAPHIC, frame.getPixel(450, 410));
    }

    @Test
    public void r3HighlightsACellInTheFirstOrSecondRow() {
        // Cells are numbered 1 to 16, eight to a row, each 100 x 60. R3 = 3 outlines x 200 to 300
        // in the first row, 9 outlines the first cell of the second row (y 60 to 120), and 16
        // outlines x 700 to 800 in that row.
        gifted.state.put("R3", "3");
        Bitmap frame = frame();
        assertEquals(RED, frame.getPixel(250, 1));
        assertEquals(RED, frame.getPixel(200, 30));
        gifted.state.put("R3", "9");
        assertEquals(RED, frame().getPixel(50, 119));
        gifted.state.put("R3", "16");
        frame = frame();
        assertEquals(RED, frame.getPixel(750, 61));
        assertEquals(RED, frame.getPixel(701, 90));
    }

    @Test
    public void colourBoxesSpanTopToTopPlusHeight() {
        load(12);
        Bitmap frame = frame();
        // The box ends between y 429 and 431.
        assertEquals(BLUE, frame.getPixel(650, 429));
        assertEquals(BLACK, frame.getPixel(650, 431));
    }

    @Test
    public void textRevealsEverySecondFrameAndWrapsAtNewlinesAndWidth() {
        load(13);
        frames(3);
        // Three frames reveal two characters.
        assertEquals(2, gifted.shownChars);
        Bitmap frame = frames(90);
        // Text on the first band ends at the newline, a later band is filled up to the width
        // limit, and nothing white appears right of x 552.
        assertTrue(shows(frame, 250, 134, 300, 156, WHITE));
        assertTrue(shows(frame, 250, 188, 550, 204, WHITE));
        assertFalse(shows(frame, 552, 130, 800, 230, WHITE));
    }

    @Test
    public void typingSoundPlaysOnAlternateFramesWhileRevealing() {
        load(14);
        frames(12);
        // Twelve frames of revealing give three plays.
        assertEquals(3, shadowOf(Gifted.typingSound.soundPool).getResourcePlaybacks(R.raw.typing).size());
    }

    @Test
    public void typingSoundIsSilentWhenMutedOrDisabled() {
        load(14);
        // A silent ringer counts as muted through SoundSettings.isMuted.
        SoundSettings.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        frames(6);
        SoundSettings.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        gifted.typingSoundEnabled = false;
        frames(6);
        assertTrue(shadowOf(Gifted.typingSound.soundPool).getResourcePlaybacks(R.raw.typing).isEmpty());
    }

    @Test
    public void iframeDrawsWhileVisibleAndGoesWithTheSurface() {
        load(12);
        assertEquals(IFRAME, frame().getPixel(600, 260));
        Bitmap iframe = gifted.iframeBitmap;
        surface(false);
        // Destroying the surface recycles the iframe bitmap and clears the field.
        assertTrue(iframe.isRecycled());
        assertNull(gifted.iframeBitmap);
        assertEquals(BLACK, frame().getPixel(600, 260));
    }

    @Test
    public void surfaceStartsTheDrawThreadAndStopsIt() throws Exception {
        surface(true);
        DrawThread first = gifted.drawThread;
        assertTrue(first.isAlive());
        surface(false);
        assertEquals(Thread.State.TERMINATED, first.getState());
        surface(true);
        // A finished Thread can't be restarted, so each surfaceCreated has to bring a new
        // DrawThread.
        assertNotSame(first, gifted.drawThread);
        assertTrue(gifted.drawThread.isAlive());
        surface(false);
    }

    @Test
    public void inputFieldsShowTypeAndGoOnDone() {
        load(15);
        frame();
        EditText one = gifted.findViewById(gifted.inputFields.getViewId(1));
        EditText two = gifted.findViewById(gifted.inputFields.getViewId(2));
        // Scene 15 creates field 1 with value 12 and field 2 with value 34.
        assertEquals("12", one.getText().toString());
        assertEquals(View.VISIBLE, two.getVisibility());
        one.setText("56");
        // setText fires afterTextChanged, which stores the parsed value.
        assertEquals(56, gifted.inputFields.getFieldValue(1));
        InputMethodManager imm = gifted.getSystemService(InputMethodManager.class);
        imm.showSoftInput(one, 0);
        one.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idling runs the posted HideKeyboardTask; afterwards the keyboard is hidden and field 1's
        // view is gone, while field 2 keeps its text.
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNull(gifted.findViewById(one.getId()));
        assertEquals("34", two.getText().toString());
    }

    @Test
    public void zonesHideTheInputFields() {
        load(10);
        frame();
        // With zone images present, the field's EditText is set to INVISIBLE.
        assertEquals(View.INVISIBLE, gifted.findViewById(gifted.inputFields.getViewId(1)).getVisibility());
    }

    @Test
    public void aZoneActionLoadsTheSceneItNames() {
        load(16);
        frames(3);
        // Scene 16's zone action names scene 1, and the reload has run within three frames.
        assertEquals(1, gifted.currentScene);
        assertEquals("Welcome to Gifted.", gifted.textBox.getShowText());
    }

    @Test
    public void aPulseReloadsOnceUnlessTheSceneAsksAgain() {
        load(17);
        frames(3);
        // A one-second idle fires a tick. Scene 17 asks for reloadOnPulse, so the tick reloads it,
        // resetting shownChars to 0, and the reloaded scene sets the flag again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, gifted.shownChars);
        assertTrue(gifted.reloadOnPulse);
        gifted.currentScene = 1;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scene 1 doesn't set the flag, so after its reload no further pulse reloads, and
        // shownChars keeps counting.
        assertFalse(gifted.reloadOnPulse);
        frames(3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, gifted.shownChars);
    }
}
