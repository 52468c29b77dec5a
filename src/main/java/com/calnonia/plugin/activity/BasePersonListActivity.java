package com.calnonia.plugin.activity;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.AbsPersonListActivity;

/** The person list page with its search bar and letter index. */
public abstract class BasePersonListActivity<T extends AbsModel> extends AbsPersonListActivity<T> {
}
