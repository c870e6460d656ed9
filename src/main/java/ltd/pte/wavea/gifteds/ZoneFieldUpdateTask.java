package ltd.pte.wavea.gifteds;

import android.view.View;

/**
 * FieldUpdateTask for a scene with zone images: the zones cover the fields, so they are hidden.
 */
final class ZoneFieldUpdateTask implements Runnable {
    private final FieldUpdateTask update;

    ZoneFieldUpdateTask(GiftedSurfaceView view, int viewId, int value) {
        this.update = new FieldUpdateTask(view, viewId, value, View.INVISIBLE);
    }

    @Override
    public final void run() {
        this.update.run();
    }
}
