package com.calnonia.plugin.widget.view;

public class CusVoiceTranslatingView {
    public static CusVoiceTranslatingView getInstance() { return null; }
}
