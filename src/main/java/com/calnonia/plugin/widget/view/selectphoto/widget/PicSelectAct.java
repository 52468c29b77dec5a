package com.calnonia.plugin.widget.view.selectphoto.widget;

public class PicSelectAct {
    public static PicSelectAct getInstance() { return null; }
}
