package ltd.pte.wavea.gifteds;

import android.content.Context;
import android.media.SoundPool;

/**
 * The short tone played as the text box reveals its text.
 */
final class TypingSound {
    final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(1).build();
    private final int soundId;

    TypingSound(Context context) {
        this.soundId = soundPool.load(context, R.raw.typing, 1);
    }

    void play() {
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
