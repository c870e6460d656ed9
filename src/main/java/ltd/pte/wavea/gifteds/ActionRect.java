package ltd.pte.wavea.gifteds;

/**
 * The corner of an action's rect; its size is Gifted.actionRectWidth by actionRectHeight.
 */
final class ActionRect {
    private final int left;
    private final int top;

    ActionRect(int left, int top) {
        this.left = left;
        this.top = top;
    }

    int getLeft() {
        return left;
    }

    int getTop() {
        return top;
    }
}
