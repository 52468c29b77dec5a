package com.calnonia.util;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** The screen starters of ActivityNavigator, under the name some screens import. */
public class JumpUtil extends ActivityNavigator {
}
