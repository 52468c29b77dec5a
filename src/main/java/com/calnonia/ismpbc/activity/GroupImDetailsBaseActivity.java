package com.calnonia.ismpbc.activity;

public abstract class GroupImDetailsBaseActivity extends BaseIMActivity {
}
