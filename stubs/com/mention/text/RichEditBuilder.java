// Stand-in for the rich-text mention library's RichEditBuilder (com.mention.text; not served):
// joins a RichEditText to its user and topic lists, colours and jump listener; typing @ or #
// calls the listener.
package com.mention.text;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

public class RichEditBuilder {
    private RichEditText editText;
    private List<TopicModel> topicModels;
    private List<UserModel> userModels;
    private String colorAtUser = "#0000FF";
    private String colorTopic = "#0000FF";
    private OnEditTextUtilJumpListener jumpListener;

    public RichEditBuilder setEditText(RichEditText editText) {
        this.editText = editText;
        return this;
    }

    public RichEditBuilder setTopicModels(List<TopicModel> topicModels) {
        this.topicModels = topicModels;
        return this;
    }

    public RichEditBuilder setUserModels(List<UserModel> userModels) {
        this.userModels = userModels;
        return this;
    }

    public RichEditBuilder setColorAtUser(String color) {
        this.colorAtUser = color;
        return this;
    }

    public RichEditBuilder setColorTopic(String color) {
        this.colorTopic = color;
        return this;
    }

    public RichEditBuilder setEditTextAtUtilJumpListener(OnEditTextUtilJumpListener listener) {
        this.jumpListener = listener;
        return this;
    }

    public RichEditText builder() {
        editText.setModels(userModels, topicModels);
        editText.setColors(Color.parseColor(colorAtUser), Color.parseColor(colorTopic));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (jumpListener == null || count != 1 || start + count > s.length()) {
                    return;
                }
                char typed = s.charAt(start);
                if (typed == '@') {
                    jumpListener.notifyAt();
                } else if (typed == '#') {
                    jumpListener.notifyTopic();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return editText;
    }
}
