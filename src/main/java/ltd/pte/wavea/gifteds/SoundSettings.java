package ltd.pte.wavea.gifteds;

import android.media.AudioManager;

/**
 * The device's sound settings. Gifted hands over its AudioManager at start.
 */
final class SoundSettings {
    static AudioManager audioManager;

    /** True while the ringer is silent or on vibrate. */
    static boolean isMuted() {
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
