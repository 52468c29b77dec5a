package com.calnonia.plugin.activity;

public class AbsPersonListActivity {
    public static AbsPersonListActivity getInstance() { return null; }
}
