// Stand-in for the rich-text mention library's RichEditText (com.mention.text; not served): an
// EditText that inserts picked users as coloured "@name " spans and keeps the list of mentioned
// users.
package com.mention.text;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class RichEditText extends AppCompatEditText {
    private List<UserModel> userModels = new ArrayList<>();
    private List<TopicModel> topicModels = new ArrayList<>();
    private int colorAtUser = Color.BLUE;
    private int colorTopic = Color.BLUE;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setModels(List<UserModel> users, List<TopicModel> topics) {
        if (users != null) {
            userModels = users;
        }
        if (topics != null) {
            topicModels = topics;
        }
    }

    void setColors(int colorAtUser, int colorTopic) {
        this.colorAtUser = colorAtUser;
        this.colorTopic = colorTopic;
    }

    public List<UserModel> getRealUserList() {
        return userModels;
    }

    public List<TopicModel> getRealTopicList() {
        return topicModels;
    }

    /** Inserts "@name " for the user at the cursor. */
    public void resolveAtResult(UserModel userModel) {
        insertMention(userModel, false);
    }

    /** The same when the user typed the @ that led to the picker: that @ is replaced. */
    public void resolveAtResultByEnterAt(UserModel userModel) {
        insertMention(userModel, true);
    }

    private void insertMention(UserModel userModel, boolean replaceTypedAt) {
        if (userModel == null) {
            return;
        }
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        int index = Math.max(0, getSelectionStart());
        if (replaceTypedAt && index > 0 && editable.charAt(index - 1) == '@') {
            editable.delete(index - 1, index);
            index--;
        }
        String mention = "@" + userModel.getUser_name() + " ";
        SpannableString span = new SpannableString(mention);
        span.setSpan(new ForegroundColorSpan(colorAtUser), 0, mention.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(index, span);
        userModels.add(userModel);
        setSelection(index + mention.length());
    }
}
