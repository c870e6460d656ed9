package ltd.pte.wavea.gifteds;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scene's input fields, by field number: each one's view id and value.
 */
final class InputFields {
    final Gifted gifted;
    private final Map<String, Integer> values = new ConcurrentHashMap<>();
    private final Map<String, Integer> viewIds = new ConcurrentHashMap<>();

    InputFields(Gifted gifted) {
        this.gifted = gifted;
    }

    /** Field number to value; raw, as the surface iterates its entries. */
    Map getFields() {
        return values;
    }

    /** View.NO_ID when the field is not there. */
    int getViewId(int number) {
        return viewIds.getOrDefault(String.valueOf(number), View.NO_ID);
    }

    int getFieldValue(int number) {
        return values.getOrDefault(String.valueOf(number), 0);
    }

    void setFieldValue(int number, int value) {
        values.put(String.valueOf(number), value);
    }

    /**
     * A number EditText at left, top in the display area, showing the value. What is typed
     * becomes the value; Done hides the keyboard and removes the field.
     */
    void addField(int number, int value, int left, int top) {
        EditText editText = new EditText(gifted);
        editText.setId(View.generateViewId());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setText(String.valueOf(value));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    setFieldValue(number, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    // Empty or too long: the value stays.
                }
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            gifted.handler.post(new HideKeyboardTask(gifted, number));
            return true;
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        gifted.displayArea.addView(editText, params);
        viewIds.put(String.valueOf(number), editText.getId());
        setFieldValue(number, value);
    }

    /** Drops the field and its view. */
    void removeField(int number) {
        Integer viewId = viewIds.remove(String.valueOf(number));
        values.remove(String.valueOf(number));
        if (viewId != null) {
            gifted.displayArea.removeView(gifted.displayArea.findViewById(viewId));
        }
    }
}
