package com.calnonia.core.model;

/**
 * An entry of the local record drawer (a saved record of the user); a voice record can be
 * turned into text, so a record is a VoiceMessage.
 */
public interface RecordItem extends VoiceMessage {
}
