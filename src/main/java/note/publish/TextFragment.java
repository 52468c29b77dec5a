/*
 * Copies every edit of the text box into the shared NoteElement's content and tells the host to
 * refresh its publish button. Validity is judged from the box's current text.
 */
package note.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.util.StringUtil;

public class TextFragment extends PublishFragment {

    private EditText editText;

    private NoteElement noteElement;

    @Override
    protected void initViews(View rootView) {
        editText = findViewGeneric(R.id.above_content);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Overwrites the content on every change. This requires initArguments to have set
                // noteElement before the user types.
                noteElement.setContent(charSequence.toString());
                if (stateListener != null) {
                    // Each change tells the host to re-evaluate the publish button, typically by
                    // calling isInputValid.
                    stateListener.onStateChanged(TextFragment.this, "UPDATE_PUBLISH_BUTTON");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean isInputValid() {
        // Reads the EditText directly rather than noteElement, so the check holds even if no text
        // event has fired yet.
        return !StringUtil.isEmpty(editText.getText().toString());
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            noteElement = (NoteElement) bundle.getSerializable("BUNDLE_NOTE_ELEMENT");
        }
    }

    @Override
    public String getHint() {
        return "请填写内容！";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_publish_note_above_text;
    }
}
