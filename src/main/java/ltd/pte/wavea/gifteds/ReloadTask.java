/*
 * Runnable that calls reload on its Gifted when run.
 */
package ltd.pte.wavea.gifteds;

final class ReloadTask implements Runnable {
    final Gifted gifted;

    ReloadTask(Gifted gifted) {
        this.gifted = gifted;
    }

    @Override
    public final void run() {
        gifted.reload();
    }
}
