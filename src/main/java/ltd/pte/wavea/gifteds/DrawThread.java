/*
 * Runs a loop on its own thread. While the running flag is set, it locks the surface's canvas, has
 * the view draw into it, posts the canvas, then sleeps 33 ms, which gives roughly 30 frames a
 * second.
 */
package ltd.pte.wavea.gifteds;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the surface about 30 times a second while running.
 */
final class DrawThread extends Thread {
    final Gifted gifted;
    private final SurfaceHolder surfaceHolder;
    private final GiftedSurfaceView view;
    /**
     * Volatile so that a false written from another thread through setRunning is seen by the loop,
     * which then stops after the frame in progress.
     */
    private volatile boolean running = false;

    DrawThread(Gifted gifted, SurfaceHolder surfaceHolder, GiftedSurfaceView view) {
        this.gifted = gifted;
        this.surfaceHolder = surfaceHolder;
        this.view = view;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas can return null, for example before the surface is ready; that frame is
            // skipped but the sleep still runs.
            if (canvas != null) {
                try {
                    synchronized (surfaceHolder) {
                        view.onDraw(canvas);
                    }
                } finally {
                    // Done in finally so the canvas is posted and unlocked even if onDraw throws.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                sleep(33);
            } catch (InterruptedException e) {
                Gifted.trace();
            }
        }
    }
}
