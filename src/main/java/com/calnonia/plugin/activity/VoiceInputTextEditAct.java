package com.calnonia.plugin.activity;

public class VoiceInputTextEditAct {
    public static VoiceInputTextEditAct getInstance() { return null; }
}
