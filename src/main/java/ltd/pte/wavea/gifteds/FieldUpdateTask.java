/*
 * Copies one input field's value and visibility into its EditText, found by view id on the
 * activity; if no such view exists, the run does nothing.
 */
package ltd.pte.wavea.gifteds;

import android.view.View;
import android.widget.EditText;

/**
 * Posted by the surface after a zone redraw: puts a field's value into its EditText and shows it.
 */
final class FieldUpdateTask implements Runnable {
    final GiftedSurfaceView view;
    private final int viewId;
    private final int value;
    private final int visibility;

    FieldUpdateTask(GiftedSurfaceView view, int viewId, int value) {
        this(view, viewId, value, View.VISIBLE);
    }

    FieldUpdateTask(GiftedSurfaceView view, int viewId, int value, int visibility) {
        this.view = view;
        this.viewId = viewId;
        this.value = value;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        EditText editText = (EditText) this.view.gifted.findViewById(this.viewId);
        if (editText != null) {
            String text = String.valueOf(this.value);
            // The text is compared first because setText would fire the field's TextWatcher and
            // move the cursor even when the text is already equal, for example while the user is
            // typing that same number.
            if (!text.equals(editText.getText().toString())) {
                editText.setText(text);
            }
            editText.setVisibility(this.visibility);
        }
    }
}
