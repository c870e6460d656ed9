/*
 * Renders one frame of a scene onto a canvas and manages the thread that drives drawing. onDraw
 * paints in a fixed layer order: black, the optional iframe, zone images (redrawn into a cached
 * composite or taken from the cache), action boxes or text actions, graphics, code blocks, dim
 * overlays on flagged action rects, a red cell highlight, color boxes, and last the typewriter
 * text from drawShowText. Scene data and flags are read from, and partly written back to, the
 * shared Gifted instance, and most collections are copied before being walked. The constructor
 * creates a DrawThread without starting it; surfaceCreated starts it, replacing a terminated one,
 * and surfaceDestroyed stops it and waits for it to end.
 */
package ltd.pte.wavea.gifteds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class GiftedSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Shared host: each frame reads scene lists, state values and flags from it, and drawing
     * writes some back (shownChars, zoneBitmap, pbRedraw, zonesActive, skipZoneDraw).
     */
    final Gifted gifted;
    /**
     * Counts frames while show text is present and is reset to 0 when it is null; its parity
     * decides when a character is revealed and when the typing sound plays.
     */
    private int frameCounter = 0;

    /**
     * Registering this view as the holder's callback is what makes surfaceCreated and
     * surfaceDestroyed run; the DrawThread built here is only started in surfaceCreated.
     */
    public GiftedSurfaceView(Gifted gifted, Context context) {
        super(context);
        this.gifted = gifted;
        Gifted.trace();
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        gifted.drawThread = new DrawThread(gifted, getHolder(), this);
    }

    /**
     * Draws the disabled text items first and the enabled ones after, so an enabled item covers a
     * disabled one at the same spot. Each item uses its own RGB at full alpha and the shared
     * textSize; the same canvas is returned.
     */
    private Canvas drawTextActions(Canvas canvas) {
        // The loops walk copies taken here rather than the shared lists themselves.
        ArrayList<TextItem> textActionsDisabled = new ArrayList<>(this.gifted.textActionsDisabled);
        ArrayList<TextItem> textActionsEnabled = new ArrayList<>(this.gifted.textActionsEnabled);
        Iterator i = textActionsDisabled.iterator();
        while (i.hasNext()) {
            TextItem item = (TextItem) i.next();
            int red = item.getRed();
            int green = item.getGreen();
            int blue = item.getBlue();
            String actionText = item.getText();
            int xText = item.getX();
            int yText = item.getY();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize((float) this.gifted.textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(actionText, (float) xText, (float) yText, paint);
        }
        Iterator i2 = textActionsEnabled.iterator();
        while (i2.hasNext()) {
            TextItem item = (TextItem) i2.next();
            int red = item.getRed();
            int green = item.getGreen();
            int blue = item.getBlue();
            String actionText = item.getText();
            int xText = item.getX();
            int yText = item.getY();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize((float) this.gifted.textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(actionText, (float) xText, (float) yText, paint);
        }
        return canvas;
    }

    /**
     * Draws textBox's show text as a typewriter: one more character is revealed every second frame
     * until the whole text shows, wrapped between equal left and right margins. Any exception is
     * swallowed after Gifted.trace, and the frame goes on without the text.
     */
    private void drawShowText(Canvas canvas) {
        try {
            String showtext = this.gifted.textBox.getShowText();
            if (showtext != null) {
                // Left margin, with integer division before scaling: baseWidth 800 and
                // gridDivisions 16 give 50 * 5 = 250, and scaleX 1.5 turns that into 375.
                int xpos = (int) (((float) ((this.gifted.baseWidth / this.gifted.gridDivisions) * 5)) * this.gifted.scaleX);
                // reveal one more character every second frame
                if (this.frameCounter % 2 == 0) {
                    this.gifted.shownChars += 1;
                }
                this.frameCounter++;
                int showtextlength = showtext.length();
                // Clamping keeps the substring in range; if shownChars is already past the length,
                // as with a text shorter than the count so far, the text shows in full at once.
                this.gifted.shownChars = this.gifted.shownChars < showtextlength ? this.gifted.shownChars : showtextlength;
                boolean displayingText = false;
                // displayingText is true only while part of the text is still hidden; it gates the
                // typing sound below.
                if (this.gifted.shownChars < showtextlength) {
                    displayingText = true;
                }
                if (this.gifted.shownChars < showtextlength) {
                    showtext = showtext.substring(0, this.gifted.shownChars);
                }
                int wrapPadding = xpos;
                // Baseline of the first line: textOffset plus the scaled 120 and the scaled
                // textTop, each rounded. For example textOffset 5, textTop 10 and scaleY 2 give 5
                // + 240 + 20 = 265.
                int ypos = Math.round(((float) this.gifted.textOffset) + (((float) Math.round(120.0f * this.gifted.scaleY)) + ((float) Math.round(((float) this.gifted.textTop) * this.gifted.scaleY))));
                int startIndex = 0;
                Paint paint = new Paint();
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize((float) this.gifted.textSize);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
                // The same margin is kept on the right, so lines wrap within the canvas width
                // minus twice xpos.
                int maxWidth = canvas.getWidth() - (wrapPadding * 2);
                // Starting at MAX_VALUE makes the loop run at least once; it stops when breakText
                // fits zero characters, which happens at the end of the text or when not even one
                // character fits maxWidth.
                int countedChars = Integer.MAX_VALUE;
                // draw line by line, breaking at newlines and at the available width
                while (countedChars != 0) {
                    // A segment up to a newline is drawn whole without width wrapping, and the
                    // newline itself is skipped. For "ab\ncd": "ab" is drawn and startIndex
                    // becomes 3, then breakText draws "cd" and startIndex becomes 5, then
                    // breakText on "" returns 0 and the loop ends.
                    int newlineindex = showtext.substring(startIndex).indexOf("\n");
                    if (newlineindex != -1) {
                        String line = showtext.substring(startIndex).substring(0, newlineindex);
                        canvas.drawText(line, (float) wrapPadding, (float) ypos, paint);
                        ypos += this.gifted.textSize;
                        startIndex += line.length() + 1;
                    } else {
                        // Measuring forwards, breakText returns how many leading characters of the
                        // rest fit in maxWidth.
                        countedChars = paint.breakText(showtext.substring(startIndex), true, (float) maxWidth, null);
                        if (countedChars != 0) {
                            canvas.drawText(showtext.substring(startIndex, startIndex + countedChars), (float) wrapPadding, (float) ypos, paint);
                            ypos += this.gifted.textSize;
                            startIndex += countedChars;
                        }
                    }
                }
                // Sound plays only while text is still being revealed, the counter is now even,
                // typing sound is enabled, nothing is muted and typingSound exists. The counter
                // was incremented above, so even means this frame revealed nothing: counter 0
                // reveals and becomes 1 (silent), counter 1 becomes 2 and plays, giving one sound
                // per character.
                if (!(showtextlength == this.gifted.shownChars || this.frameCounter % 2 != 0 || !displayingText || !this.gifted.typingSoundEnabled || SoundSettings.isMuted() || Gifted.typingSound == null)) {
                    Gifted.typingSound.play();
                }
            } else {
                // With no text the counter resets, so the next text reveals a character on its
                // first frame.
                this.frameCounter = 0;
            }
        } catch (Exception e) {
            Gifted.trace();
        }
    }

    /**
     * Draws the disabled, then enabled, then text action boxes, each item in its own RGB at full
     * alpha and the shared textSize; later lists cover earlier ones. onDraw calls it on the screen
     * canvas or, for a zone image numbered 99, on the zone composite.
     */
    private Canvas drawActionBoxes(Canvas canvas) {
        ArrayList<TextItem> actionBoxesDisabled = new ArrayList<>(this.gifted.actionBoxesDisabled);
        ArrayList<TextItem> actionBoxesEnabled = new ArrayList<>(this.gifted.actionBoxesEnabled);
        ArrayList<TextItem> actionBoxesText = new ArrayList<>(this.gifted.actionBoxesText);
        Iterator i = actionBoxesDisabled.iterator();
        while (i.hasNext()) {
            TextItem item = (TextItem) i.next();
            int red = item.getRed();
            int green = item.getGreen();
            int blue = item.getBlue();
            String actionText = item.getText();
            int xText = item.getX();
            int yText = item.getY();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize((float) this.gifted.textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(actionText, (float) xText, (float) yText, paint);
        }
        Iterator i2 = actionBoxesEnabled.iterator();
        while (i2.hasNext()) {
            TextItem item = (TextItem) i2.next();
            int red = item.getRed();
            int green = item.getGreen();
            int blue = item.getBlue();
            String actionText = item.getText();
            int xText = item.getX();
            int yText = item.getY();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize((float) this.gifted.textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(actionText, (float) xText, (float) yText, paint);
        }
        Iterator i3 = actionBoxesText.iterator();
        while (i3.hasNext()) {
            TextItem item = (TextItem) i3.next();
            int red = item.getRed();
            int green = item.getGreen();
            int blue = item.getBlue();
            String actionText = item.getText();
            int xText = item.getX();
            int yText = item.getY();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize((float) this.gifted.textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(actionText, (float) xText, (float) yText, paint);
        }
        return canvas;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Clears the whole frame first; every later layer is drawn over this.
        canvas.drawColor(Color.BLACK);
        if (this.gifted.iframeVisible) {
            Gifted.drawIframe(this.gifted, canvas);
        }
        if (!Gifted.hasFocus) {
            onWindowFocusChanged(true);
        }
        try {
            // Sorted copies: their iteration order is the drawing order, so later items cover
            // earlier ones.
            TreeSet<ImageItem> zoneImages = new TreeSet<>(this.gifted.zoneImages);
            TreeSet<ImageItem> graphicImages = new TreeSet<>(this.gifted.graphicImages);
            TreeSet<ImageItem> codeBlockImages = new TreeSet<>(this.gifted.codeBlockImages);
            int sceneCheckFirst = Gifted.missingZoneImages(this.gifted, this.gifted.currentScene);
            int sceneCheckSecond = Gifted.missingGraphics(this.gifted, this.gifted.currentScene);
            // Zones are redrawn when pbEnabled and pbRedraw are both set. If pbEnabled is off,
            // they are redrawn when both scene checks are 0 or R22 is "1". Otherwise the cached
            // zoneBitmap is drawn, when there is one.
            boolean pbRedrawDue = this.gifted.pbEnabled && this.gifted.pbRedraw;
            boolean redrawZones = pbRedrawDue;
            if (sceneCheckFirst == 0 && sceneCheckSecond == 0 && !this.gifted.pbEnabled) {
                redrawZones = true;
            }
            // A missing R22 counts as 0. A value that is not an integer makes parseInt throw, and
            // the catch below then skips zones, action text, graphics and code blocks for this
            // frame.
            String r22Value = this.gifted.state.get("R22") == null ? "0" : this.gifted.state.get("R22");
            if (Integer.parseInt(r22Value) == 1 && !this.gifted.pbEnabled) {
                redrawZones = true;
            }
            int zoneCount = 0;
            // One-shot flag: when set, this frame draws no zones at all, neither redrawn nor
            // cached, and the flag is cleared so the next frame behaves normally.
            boolean skipZones = this.gifted.skipZoneDraw;
            Bitmap zoneComposite = null;
            if (skipZones) {
                this.gifted.skipZoneDraw = false;
            } else if (redrawZones) {
                for (ImageItem img : zoneImages) {
                    // Only types 6 to 9 count toward zoneCount, which sets zonesActive below; zone
                    // images of other types are still drawn.
                    if (img.getType() == 6 || img.getType() == 7 || img.getType() == 8 || img.getType() == 9) {
                        zoneCount++;
                    }
                    Bitmap tmpBitmap = img.getBitmap();
                    float tmpLeft = img.getLeft();
                    float tmpTop = img.getTop();
                    // Checked once per zone image. The post and Gifted.clearPendingTask both run while
                    // holding pendingTask's lock.
                    if (this.gifted.pendingTask != null) {
                        synchronized (this.gifted.pendingTask) {
                            this.gifted.handler.post(this.gifted.pendingTask);
                            Gifted.clearPendingTask(this.gifted);
                        }
                    }
                    Gifted.trace();
                    canvas.drawBitmap(tmpBitmap, tmpLeft, tmpTop, null);
                    // accumulate all zone images into one cached bitmap
                    Bitmap composite = Bitmap.createBitmap(Math.round(((float) gifted.baseWidth) * gifted.scaleX), this.gifted.displayArea.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas compositeCanvas = new Canvas(composite);
                    if (zoneComposite != null) {
                        compositeCanvas.drawBitmap(zoneComposite, new Matrix(), null);
                    }
                    // Action boxes go into the composite under this image and any later ones, so
                    // the cached bitmap carries them.
                    if (img.getNumber() == 99) {
                        compositeCanvas = drawActionBoxes(compositeCanvas);
                    }
                    compositeCanvas.drawBitmap(tmpBitmap, tmpLeft, tmpTop, null);
                    zoneComposite = composite;
                }
                Gifted.trace();
                // With no image of types 6 to 9, zones become inactive and one FieldUpdateTask per
                // input field is posted; each runs later through the handler, not during this
                // draw.
                if (zoneCount <= 0) {
                    this.gifted.zonesActive = false;
                    for (Map.Entry entry : (Set<Map.Entry>) this.gifted.inputFields.getFields().entrySet()) {
                        int fieldNumber = Integer.parseInt(((String) entry.getKey()).toString());
                        int fieldViewId = this.gifted.inputFields.getViewId(fieldNumber);
                        int fieldValue = this.gifted.inputFields.getFieldValue(fieldNumber);
                        this.gifted.handler.post(new FieldUpdateTask(this, fieldViewId, fieldValue));
                    }
                } else {
                    this.gifted.zonesActive = true;
                    // With R23 above 0 the zone action runs for zone R4 and action I<zone>, each
                    // -1 when missing; for example R4 "3" and I3 "7" call runZoneAction with 3 and
                    // 7.
                    int r23Value = Integer.parseInt(this.gifted.state.get("R23") == null ? "0" : this.gifted.state.get("R23"));
                    String zoneid = this.gifted.state.get("R4") == null ? "-1" : this.gifted.state.get("R4");
                    String actionid = this.gifted.state.get("I" + zoneid) == null ? "-1" : this.gifted.state.get("I" + zoneid);
                    if (r23Value > 0) {
                        Gifted.runZoneAction(this.gifted, Integer.parseInt(zoneid), Integer.parseInt(actionid));
                    }
                    // Same walk as in the branch above but posting ZoneFieldUpdateTask; the field
                    // map here is walked directly, not copied.
                    for (Map.Entry entry : (Set<Map.Entry>) this.gifted.inputFields.getFields().entrySet()) {
                        int fieldNumber = Integer.parseInt(((String) entry.getKey()).toString());
                        int fieldViewId = this.gifted.inputFields.getViewId(fieldNumber);
                        int fieldValue = this.gifted.inputFields.getFieldValue(fieldNumber);
                        this.gifted.handler.post(new ZoneFieldUpdateTask(this, fieldViewId, fieldValue));
                    }
                }
                // The composite replaces the cache; with no zone images it is null, and later
                // frames draw no zones. Clearing pbRedraw makes later frames reuse it until
                // pbRedraw is set again.
                this.gifted.zoneBitmap = zoneComposite;
                this.gifted.pbRedraw = false;
            } else if (this.gifted.zoneBitmap != null) {
                canvas.drawBitmap(this.gifted.zoneBitmap, 0.0f, 0.0f, null);
            }
            // zonesActive is a field, so on frames that reuse the cache or skip zones it keeps the
            // value set by the last redraw.
            if (!this.gifted.zonesActive) {
                canvas = drawActionBoxes(canvas);
            } else {
                canvas = drawTextActions(canvas);
            }
            for (ImageItem graphic : graphicImages) {
                Bitmap tmpBitmap = graphic.getBitmap();
                float tmpLeft = graphic.getLeft();
                float tmpTop = graphic.getTop();
                int gfxType = graphic.getType();
                // Types 101, 102 and 103 are each skipped while their hide flag is set; all other
                // graphics are drawn.
                if (gfxType == 101 && this.gifted.hideGraphic101) {
                    continue;
                }
                if (gfxType == 102 && this.gifted.hideGraphic102) {
                    continue;
                }
                if (gfxType == 103 && this.gifted.hideGraphic103) {
                    continue;
                }
                canvas.drawBitmap(tmpBitmap, tmpLeft, tmpTop, null);
            }
            // Code blocks are drawn after graphics, so they cover them.
            if (this.gifted.codeBlocksVisible) {
                for (ImageItem codeBlock : codeBlockImages) {
                    canvas.drawBitmap(codeBlock.getBitmap(), codeBlock.getLeft(), codeBlock.getTop(), null);
                }
            }
        } catch (Exception e) {
            Gifted.trace();
        }
        // Dims each action whose I<n> state is 10 or more and that has a rect: a black box of
        // actionRectWidth by actionRectHeight at the rect's top-left, alpha 128, about half
        // opaque. This part is outside the try, so a non-integer state value throws out of onDraw.
        HashMap<Integer, ActionRect> actionRects = new HashMap<>(this.gifted.actionRects);
        for (Integer actionEntry : new ArrayList<>(this.gifted.actionNumbers)) {
            int actionNumber = actionEntry;
            StringBuilder sb = new StringBuilder("I");
            sb.append(actionNumber);
            String actionStateId = sb.toString();
            String actionState = this.gifted.state.get(actionStateId) == null ? "0" : this.gifted.state.get(actionStateId);
            if (Integer.parseInt(actionState) >= 10) {
                ActionRect actionRect = null;
                if (actionRects.containsKey(Integer.valueOf(actionNumber))) {
                    actionRect = actionRects.get(Integer.valueOf(actionNumber));
                }
                if (actionRect != null) {
                    int left = actionRect.getLeft();
                    int right = this.gifted.actionRectWidth + left;
                    int top = actionRect.getTop();
                    int bottom = this.gifted.actionRectHeight + top;
                    Paint darkPaint = new Paint();
                    darkPaint.setColor(Color.BLACK);
                    darkPaint.setAlpha(151 - 23);
                    canvas.drawRect(new Rect(left, top, right, bottom), darkPaint);
                }
            }
        }
        // R3 picks one cell of a two-row, eight-column grid to outline in red with
        // highlightStrokeWidth; 0 or a missing value draws nothing. For example R3 3 with
        // cellWidth 100 outlines x 200 to 300, from y 0 to cellHeight.
        int highlightIndex = Integer.parseInt(this.gifted.state.get("R3") == null ? "0" : this.gifted.state.get("R3"));
        if (highlightIndex > 0) {
            Paint highlightPaint = new Paint();
            highlightPaint.setStrokeWidth((float) this.gifted.highlightStrokeWidth);
            highlightPaint.setColor(Color.RED);
            // indices 1..8 are in the first row, higher ones in the second row
            if (highlightIndex <= 8) {
                canvas.drawLine((float) (highlightIndex == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (highlightIndex - 1)))), 0.0f, (float) Math.round(((float) this.gifted.cellWidth) * ((float) highlightIndex)), 0.0f, highlightPaint);
                canvas.drawLine((float) (highlightIndex == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (highlightIndex - 1)))), (float) this.gifted.cellHeight, (float) Math.round(((float) this.gifted.cellWidth) * ((float) highlightIndex)), (float) this.gifted.cellHeight, highlightPaint);
                int xl = highlightIndex == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (highlightIndex - 1)));
                canvas.drawLine((float) xl, 0.0f, (float) xl, (float) this.gifted.cellHeight, highlightPaint);
                int xr = Math.round(((float) this.gifted.cellWidth) * ((float) highlightIndex));
                canvas.drawLine((float) xr, 0.0f, (float) xr, (float) this.gifted.cellHeight, highlightPaint);
            } else {
                // Higher indices go to the second row at (index - 1) % 8 + 1. For example, 9 gives
                // column 1, 13 gives column 5 and 16 gives column 8.
                int column = (highlightIndex - 1) % 8 + 1;
                // Indices above 16 also land in the second row, with 17 giving column 1 again;
                // these four lines run between y cellHeight and 2 * cellHeight.
                canvas.drawLine((float) (column == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (column - 1)))), (float) this.gifted.cellHeight, (float) Math.round(((float) this.gifted.cellWidth) * ((float) column)), (float) this.gifted.cellHeight, highlightPaint);
                canvas.drawLine((float) (column == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (column - 1)))), (float) (this.gifted.cellHeight * 2), (float) Math.round(((float) this.gifted.cellWidth) * ((float) column)), (float) (this.gifted.cellHeight * 2), highlightPaint);
                int xl = column == 1 ? 0 : Math.round(((float) this.gifted.cellWidth) * ((float) (column - 1)));
                canvas.drawLine((float) xl, (float) this.gifted.cellHeight, (float) xl, (float) (this.gifted.cellHeight * 2), highlightPaint);
                int xr = column == 1 ? this.gifted.cellWidth : Math.round(((float) this.gifted.cellWidth) * ((float) column));
                canvas.drawLine((float) xr, (float) this.gifted.cellHeight, (float) xr, (float) (this.gifted.cellHeight * 2), highlightPaint);
            }
        }
        // Each color box string splits into at least eight integer fields: left, top, right,
        // height, then alpha, red, green, blue. The bottom is top plus height, so 10, 20, 110, 30
        // give Rect(10, 20, 110, 50). Short or non-integer entries throw, since this part is
        // outside the try.
        for (String colorBox : new ArrayList<>(this.gifted.colorBoxes)) {
            String[] boxFields = Gifted.splitFields(colorBox);
            Rect boxRect = new Rect(Integer.parseInt(boxFields[0]), Integer.parseInt(boxFields[1]), Integer.parseInt(boxFields[2]), Integer.parseInt(boxFields[3]) + Integer.parseInt(boxFields[1]));
            Paint boxPaint = new Paint();
            boxPaint.setARGB(Integer.parseInt(boxFields[4]), Integer.parseInt(boxFields[5]), Integer.parseInt(boxFields[6]), Integer.parseInt(boxFields[7]));
            canvas.drawRect(boxRect, boxPaint);
        }
        // Show text is drawn last, over every other layer.
        drawShowText(canvas);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Gifted.trace();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Gifted.trace();
        // A Java thread can be started only once, so a terminated DrawThread is replaced with a
        // new one before start is called.
        if (this.gifted.drawThread.getState() == Thread.State.TERMINATED) {
            this.gifted.drawThread = new DrawThread(this.gifted, getHolder(), this);
        }
        this.gifted.drawThread.setRunning(true);
        this.gifted.drawThread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The running flag is cleared, then join waits for the thread; an interrupt is ignored and
        // join retried, so this returns only after the thread has finished.
        boolean retry = true;
        this.gifted.drawThread.setRunning(false);
        while (retry) {
            try {
                this.gifted.drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // The iframe bitmap is recycled and then dropped through Gifted.dropIframe, after drawing
        // has stopped.
        if (this.gifted.iframeBitmap != null) {
            this.gifted.iframeBitmap.recycle();
            Gifted.dropIframe(this.gifted);
        }
    }
}
