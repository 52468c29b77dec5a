// Stand-in for the rich-text mention library's jump listener (com.mention.text; not served): told
// when the user types @ or # so the app can open its user or topic picker.
package com.mention.text;

public interface OnEditTextUtilJumpListener {
    void notifyAt();

    void notifyTopic();
}
