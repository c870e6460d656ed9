package ltd.pte.wavea.gifteds;

/**
 * Runnable that hands its Gifted to Gifted.tick when run.
 */
final class TickTask implements Runnable {
    final Gifted gifted;

    TickTask(Gifted gifted) {
        this.gifted = gifted;
    }

    @Override
    public final void run() {
        Gifted.tick(gifted);
    }
}
