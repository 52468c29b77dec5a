package com.calnonia.plugin.widget.view.selectphoto.view;

public class MyImageView {
    public static MyImageView getInstance() { return null; }
}
