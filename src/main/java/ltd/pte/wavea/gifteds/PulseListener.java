package ltd.pte.wavea.gifteds;

/**
 * Told of each tick, once a second.
 */
interface PulseListener {
    void onPulse();
}
