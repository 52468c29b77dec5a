package com.calnonia.ismpbc.activity;

public class TalkGroupIMConverDetailsActivity extends GroupIMConverDetailsActivity {
}
