package com.calnonia.plugin.activity;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.AbsPersonListActivity;

/** The list page of models (people, members, channels): the person list with its search and index. */
public abstract class BaseModelActivity<T extends AbsModel> extends AbsPersonListActivity<T> {
}
