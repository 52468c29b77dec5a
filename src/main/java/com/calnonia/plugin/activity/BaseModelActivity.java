package com.calnonia.plugin.activity;

public class BaseModelActivity {
    public static BaseModelActivity getInstance() { return null; }
}
