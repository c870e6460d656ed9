package ltd.pte.wavea.gifteds;

/**
 * A coloured line of text at its baseline position: an action box or a text action.
 */
final class TextItem {
    private final int red;
    private final int green;
    private final int blue;
    private final String text;
    private final int x;
    private final int y;

    TextItem(int red, int green, int blue, String text, int x, int y) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    int getRed() {
        return red;
    }

    int getGreen() {
        return green;
    }

    int getBlue() {
        return blue;
    }

    String getText() {
        return text;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }
}
