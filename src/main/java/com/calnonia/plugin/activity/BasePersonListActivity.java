package com.calnonia.plugin.activity;

public class BasePersonListActivity {
    public static BasePersonListActivity getInstance() { return null; }
}
