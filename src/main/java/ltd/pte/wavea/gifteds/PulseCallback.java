/*
 * On each pulse with reloadOnPulse set, clears that flag through Gifted and posts a PulseTask, so
 * the handler runs one reload.
 */
package ltd.pte.wavea.gifteds;

final class PulseCallback implements PulseListener {
    final Gifted gifted;

    PulseCallback(Gifted gifted) {
        this.gifted = gifted;
    }

    @Override
    public final void onPulse() {
        Gifted.trace();
        if (this.gifted.reloadOnPulse) {
            Gifted.clearReloadOnPulse(this.gifted);
            this.gifted.handler.post(new PulseTask(this));
        }
    }
}
