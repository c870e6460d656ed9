/*
 * When run, reloads the Gifted reached through the PulseCallback that posted it.
 */
package ltd.pte.wavea.gifteds;

final class PulseTask implements Runnable {
    final PulseCallback callback;

    PulseTask(PulseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.gifted.reload();
    }
}
