/*
 * Hides the soft keyboard for the EditText whose view id inputFields maps to fieldNumber, then
 * removes that field. The id is looked up before removal, and the field is removed even when no
 * view is found.
 */
package ltd.pte.wavea.gifteds;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardTask implements Runnable {
    final Gifted gifted;
    private final int fieldNumber;

    HideKeyboardTask(Gifted gifted, int fieldNumber) {
        this.gifted = gifted;
        this.fieldNumber = fieldNumber;
    }

    @Override
    public final void run() {
        int editTextId = this.gifted.inputFields.getViewId(this.fieldNumber);
        EditText edittext = (EditText) this.gifted.findViewById(editTextId);
        if (edittext != null) {
            InputMethodManager imm = (InputMethodManager) this.gifted.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
        this.gifted.inputFields.removeField(this.fieldNumber);
    }
}
