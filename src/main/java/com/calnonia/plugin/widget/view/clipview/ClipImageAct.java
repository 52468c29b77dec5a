package com.calnonia.plugin.widget.view.clipview;

public class ClipImageAct {
    public static ClipImageAct getInstance() { return null; }
}
