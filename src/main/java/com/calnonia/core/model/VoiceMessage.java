package com.calnonia.core.model;

/**
 * A voice message that can be turned into text: its local file, whether it may be translated,
 * the text of a translation in progress, and what to do with the result.
 */
public interface VoiceMessage extends ModelItem {

    String getLocalVoiceFilePath();

    boolean canTranslate();

    String getTempVoiceTranslateText();

    void setTempVoiceTranslateText(String text);

    void dealTranslateResult(boolean success, String text);
}
