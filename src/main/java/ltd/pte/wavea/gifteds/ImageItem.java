package ltd.pte.wavea.gifteds;

import android.graphics.Bitmap;

/**
 * A scene image: a zone, a graphic or a code block. Ordered by number, so the sets stack in
 * number order. The bitmap is null when its file is missing or can't be decoded.
 */
final class ImageItem implements Comparable<ImageItem> {
    private final int type;
    private final int number;
    private final Bitmap bitmap;
    private final float left;
    private final float top;

    ImageItem(int type, int number, Bitmap bitmap, float left, float top) {
        this.type = type;
        this.number = number;
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
    }

    int getType() {
        return type;
    }

    int getNumber() {
        return number;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    float getLeft() {
        return left;
    }

    float getTop() {
        return top;
    }

    @Override
    public int compareTo(ImageItem other) {
        return Integer.compare(number, other.number);
    }
}
