package ltd.pte.wavea.gifteds;

/**
 * The scene's text, revealed by the surface a character at a time. Null when the scene has none.
 */
final class TextBox {
    private final String showText;

    TextBox(String showText) {
        this.showText = showText;
    }

    String getShowText() {
        return showText;
    }
}
