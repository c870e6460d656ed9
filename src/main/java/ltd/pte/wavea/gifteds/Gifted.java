/*
 * Sets up the screen, loads scenes from text assets and holds each scene's items and flags for the
 * surface to draw. onCreate works out every size from the screen against the 800 x 480 base, adds
 * the surface view, loads scene 1 and starts a one-second tick that calls the pulse listener.
 * reload reads a scene's comma-separated records and converts their base-unit positions to pixels
 * with x and y. The static helpers let other classes switch scene, drop the iframe, clear pending
 * work or read missing-image counts.
 */
package ltd.pte.wavea.gifteds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's Activity. It lays out the screen against a base of 800 x 480, loads the current
 * scene from assets/scenes/<currentScene>.txt and hands it to the surface, which draws it.
 * The surface's draw thread reads the collections while reload() refills them on the UI thread,
 * so they are concurrent types.
 */
public class Gifted extends Activity {
    private static final String TAG = "Gifted";

    /**
     * Static, so all instances share one value; onWindowFocusChanged keeps it in step with the
     * window.
     */
    static boolean hasFocus = false;
    /**
     * Replaced on each onCreate.
     */
    static TypingSound typingSound;

    // Layout, from the screen against the base size.
    int baseWidth = 800;
    int gridDivisions = 16;
    /**
     * Pixels per base unit. On a 1600-pixel-wide screen scaleX is 2.0, so a base x of 100 becomes
     * 200 pixels.
     */
    float scaleX;
    float scaleY;
    /**
     * One eighth of the screen width, while cellHeight is 60 base units scaled; on 800 x 480 a
     * cell is 100 x 60.
     */
    int cellWidth;
    int cellHeight;
    int textSize;
    int textTop;
    int textOffset;
    int actionRectWidth;
    int actionRectHeight;
    int highlightStrokeWidth;

    FrameLayout displayArea;
    Handler handler;
    DrawThread drawThread;
    PulseListener pulseListener;
    InputFields inputFields;
    /**
     * Set by runZoneAction and cleared by clearPendingTask; it is null when nothing is waiting.
     */
    Runnable pendingTask;

    // The scene.
    int currentScene;
    /**
     * Skip-list sets order items by compareTo, which compares only the number. An item whose
     * number equals one already present is equal to it, so that add leaves the set unchanged.
     */
    final Set<ImageItem> zoneImages = new ConcurrentSkipListSet<>();
    final Set<ImageItem> graphicImages = new ConcurrentSkipListSet<>();
    final Set<ImageItem> codeBlockImages = new ConcurrentSkipListSet<>();
    final List<TextItem> actionBoxesEnabled = new CopyOnWriteArrayList<>();
    final List<TextItem> actionBoxesDisabled = new CopyOnWriteArrayList<>();
    final List<TextItem> actionBoxesText = new CopyOnWriteArrayList<>();
    final List<TextItem> textActionsEnabled = new CopyOnWriteArrayList<>();
    final List<TextItem> textActionsDisabled = new CopyOnWriteArrayList<>();
    /**
     * Keyed by action number. actionNumbers keeps the order of the rect lines and can repeat a
     * number, while the map keeps only the last rect for it.
     */
    final Map<Integer, ActionRect> actionRects = new ConcurrentHashMap<>();
    final List<Integer> actionNumbers = new CopyOnWriteArrayList<>();
    /**
     * Each entry is four scaled coordinates followed by four unscaled fields, joined by commas.
     */
    final List<String> colorBoxes = new CopyOnWriteArrayList<>();
    final Map<String, String> state = new ConcurrentHashMap<>();
    /**
     * Starts with null text so the surface has a text box even before any scene is read.
     */
    volatile TextBox textBox = new TextBox(null);
    volatile Bitmap iframeBitmap;
    volatile boolean iframeVisible;
    int iframeLeft;
    int iframeTop;

    // Drawing state, shared with the surface.
    volatile Bitmap zoneBitmap;
    volatile boolean zonesActive;
    volatile int shownChars;
    volatile boolean pbEnabled;
    /**
     * Set by reload and runZoneAction to ask the surface for a zone redraw.
     */
    volatile boolean pbRedraw;
    volatile boolean skipZoneDraw;
    volatile boolean hideGraphic101;
    volatile boolean hideGraphic102;
    volatile boolean hideGraphic103;
    volatile boolean codeBlocksVisible;
    volatile boolean typingSoundEnabled;
    volatile boolean reloadOnPulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each axis scales on its own. For example, 1280 x 720 gives scaleX 1.6 and scaleY 1.5.
        scaleX = metrics.widthPixels / (float) baseWidth;
        scaleY = metrics.heightPixels / 480.0f;
        cellWidth = metrics.widthPixels / 8;
        // Rounded to whole pixels; at scaleY 1.5, 60 becomes 90 and 24 becomes 36.
        cellHeight = Math.round(60 * scaleY);
        textSize = Math.round(24 * scaleY);
        // textTop is in base units: the surface scales it.
        textTop = 30;
        textOffset = Math.round(4 * scaleY);
        actionRectWidth = Math.round(100 * scaleX);
        actionRectHeight = Math.round(60 * scaleY);
        highlightStrokeWidth = Math.round(4 * scaleX);
        // Bound to the main looper, so the tick tasks posted here run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        inputFields = new InputFields(this);
        displayArea = new FrameLayout(this);
        // The surface is the first child, which the tests rely on. Input fields added later sit on
        // top of it, because a FrameLayout draws later children over earlier ones.
        displayArea.addView(new GiftedSurfaceView(this, this));
        setContentView(displayArea);
        // Has to be set before anything calls SoundSettings.isMuted, which reads it with no null
        // check.
        SoundSettings.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        typingSound = new TypingSound(this);
        currentScene = 1;
        // Runs after the scales, handler, inputFields and displayArea are set, because x, y,
        // loadImage and field lines use them.
        reload();
        // Assigned before the first tick can fire one second later, so tick never finds it null.
        pulseListener = new PulseCallback(this);
        handler.postDelayed(new TickTask(this), 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Gifted.hasFocus = hasFocus;
    }

    /**
     * Reads the current scene and refills the lists, state, text box and iframe from it. A scene
     * that can't be read is traced and leaves the screen as it was.
     */
    void reload() {
        List<String> lines = new ArrayList<>();
        // The whole file is read before anything is cleared. A missing asset therefore returns
        // early and leaves the previous scene in place.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getAssets().open("scenes/" + currentScene + ".txt"), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            trace();
            return;
        }
        zoneImages.clear();
        graphicImages.clear();
        codeBlockImages.clear();
        actionBoxesEnabled.clear();
        actionBoxesDisabled.clear();
        actionBoxesText.clear();
        textActionsEnabled.clear();
        textActionsDisabled.clear();
        actionRects.clear();
        actionNumbers.clear();
        colorBoxes.clear();
        state.clear();
        dropIframe(this);
        // Every flag starts false, so each scene turns on only the ones named by its own set
        // lines.
        pbEnabled = skipZoneDraw = codeBlocksVisible = typingSoundEnabled = reloadOnPulse = false;
        hideGraphic101 = hideGraphic102 = hideGraphic103 = false;
        // Stays null unless the scene has a text line, which makes the new TextBox hold null text.
        StringBuilder showText = null;
        for (String line : lines) {
            // String.split drops trailing empty fields, and an empty line gives one empty field,
            // which falls to default. Missing or non-numeric fields throw from here, after the
            // clears above have already run.
            String[] f = splitFields(line);
            switch (f[0]) {
                case "zone":
                case "graphic":
                case "code":
                    // Fields: type, number, image file, left, top.
                    Set<ImageItem> images = f[0].equals("zone") ? zoneImages
                            : f[0].equals("graphic") ? graphicImages : codeBlockImages;
                    images.add(new ImageItem(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                            loadImage(f[3]), x(f[4]), y(f[5])));
                    break;
                case "box":
                case "action":
                    // A split limit of 8 keeps commas inside the text. For example,
                    // "box,enabled,255,0,0,10,290,Go, now" has the colour 255,0,0, the position
                    // 10,290 and the text "Go, now".
                    TextItem item = new TextItem(Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                            Integer.parseInt(f[4]), line.split(",", 8)[7], x(f[5]), y(f[6]));
                    boolean box = f[0].equals("box");
                    (f[1].equals("enabled") ? (box ? actionBoxesEnabled : textActionsEnabled)
                            : f[1].equals("disabled") ? (box ? actionBoxesDisabled : textActionsDisabled)
                            : actionBoxesText).add(item);
                    break;
                case "rect":
                    // Only the corner is stored; the rect's size is actionRectWidth by
                    // actionRectHeight.
                    actionRects.put(Integer.valueOf(f[1]), new ActionRect(x(f[2]), y(f[3])));
                    actionNumbers.add(Integer.valueOf(f[1]));
                    break;
                case "color":
                    colorBoxes.add(x(f[1]) + "," + y(f[2]) + "," + x(f[3]) + "," + y(f[4]) + ","
                            + f[5] + "," + f[6] + "," + f[7] + "," + f[8]);
                    break;
                case "text":
                    // Everything after the first comma is kept, and successive text lines join
                    // with a newline.
                    String words = line.split(",", 2)[1];
                    showText = showText == null ? new StringBuilder(words) : showText.append('\n').append(words);
                    break;
                case "state":
                    state.put(f[1], f[2]);
                    break;
                case "field":
                    // The field number is looked up as written. A field that already exists keeps
                    // its current value across reloads instead of being recreated.
                    if (!inputFields.getFields().containsKey(f[1])) {
                        inputFields.addField(Integer.parseInt(f[1]), Integer.parseInt(f[2]), x(f[3]), y(f[4]));
                    }
                    break;
                case "iframe":
                    iframeLeft = x(f[2]);
                    iframeTop = y(f[3]);
                    iframeBitmap = loadImage(f[1]);
                    // Visible only if the image loaded. A later iframe line replaces an earlier
                    // one.
                    iframeVisible = iframeBitmap != null;
                    break;
                case "set":
                    setFlag(f[1]);
                    break;
                default:
                    trace();
            }
        }
        // The new box is built whole and then assigned to the volatile field, so the draw thread
        // sees either the old box or the new one.
        textBox = new TextBox(showText == null ? null : showText.toString());
        shownChars = 0;
        // Set last, after every collection has been refilled.
        pbRedraw = true;
    }

    private void setFlag(String name) {
        switch (name) {
            case "pbEnabled": pbEnabled = true; break;
            case "skipZoneDraw": skipZoneDraw = true; break;
            case "hideGraphic101": hideGraphic101 = true; break;
            case "hideGraphic102": hideGraphic102 = true; break;
            case "hideGraphic103": hideGraphic103 = true; break;
            case "codeBlocksVisible": codeBlocksVisible = true; break;
            case "typingSoundEnabled": typingSoundEnabled = true; break;
            case "reloadOnPulse": reloadOnPulse = true; break;
            default: trace();
        }
    }

    private int x(String baseUnits) {
        // Rounded to the nearest pixel; at scaleX 1.6, a base value of 150 becomes 240.
        return Math.round(Integer.parseInt(baseUnits) * scaleX);
    }

    private int y(String baseUnits) {
        return Math.round(Integer.parseInt(baseUnits) * scaleY);
    }

    /** The image from assets/images, scaled like the layout; null when missing or not decodable. */
    private Bitmap loadImage(String fileName) {
        try (InputStream in = getAssets().open("images/" + fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Images scale by the same factors as positions so they line up. Math.max keeps each
            // side at least 1 pixel, since createScaledBitmap rejects a size of 0; at scale 0.4, a
            // 1-pixel image would otherwise round to 0.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
                    Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
        } catch (IOException e) {
            // Only IOException lands here; a file that opens but doesn't decode returns null
            // above.
            trace();
            return null;
        }
    }

    /** How many of the scene's zone images have no bitmap. */
    static int missingZoneImages(Gifted gifted, int scene) {
        return missing(gifted.zoneImages);
    }

    /** How many of the scene's graphics have no bitmap. */
    static int missingGraphics(Gifted gifted, int scene) {
        return missing(gifted.graphicImages);
    }

    private static int missing(Set<ImageItem> images) {
        int count = 0;
        for (ImageItem image : images) {
            if (image.getBitmap() == null) {
                count++;
            }
        }
        return count;
    }

    /** Carries out the zone's chosen action: go to the scene it names on the next zone redraw. */
    static void runZoneAction(Gifted gifted, int zoneId, int actionId) {
        gifted.state.put("R23", "0");
        // The action id becomes the scene number. The reload itself happens later through
        // pendingTask, not here.
        gifted.currentScene = actionId;
        gifted.pendingTask = new ReloadTask(gifted);
        gifted.pbRedraw = true;
    }

    static void drawIframe(Gifted gifted, Canvas canvas) {
        // iframeBitmap must be non-null at this point; it is drawn unscaled at its stored pixel
        // corner.
        canvas.drawBitmap(gifted.iframeBitmap, gifted.iframeLeft, gifted.iframeTop, null);
    }

    static void dropIframe(Gifted gifted) {
        gifted.iframeBitmap = null;
        gifted.iframeVisible = false;
    }

    static String[] splitFields(String s) {
        // As with String.split, trailing empty fields are dropped.
        return s.split(",");
    }

    static void clearPendingTask(Gifted gifted) {
        gifted.pendingTask = null;
    }

    /** The debug trace. */
    static void trace() {
        Log.d(TAG, "trace");
    }

    /** The tick: tells the pulse listener, then posts the next tick a second later. */
    static void tick(Gifted gifted) {
        // The next tick is posted only after onPulse returns. Ticks are therefore one second plus
        // onPulse's running time apart, and an exception in onPulse ends the chain.
        gifted.pulseListener.onPulse();
        gifted.handler.postDelayed(new TickTask(gifted), 1000);
    }

    static void clearReloadOnPulse(Gifted gifted) {
        gifted.reloadOnPulse = false;
    }
}
