package com.calnonia.ismpbc.activity;

/**
 * Base of the group and single chat screens. The chat list, input bar, like and praise handling
 * and the popup anchor come from BaseIMActivity; the group and single variants add their targets.
 */
public abstract class GroupImDetailsBaseActivity extends BaseIMActivity {
}
