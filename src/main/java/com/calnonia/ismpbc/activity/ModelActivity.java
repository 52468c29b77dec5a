/*
 * Binds the generic model-activity base to AbsModel subtypes for this package, adding no behavior
 * of its own.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.model.AbsModel;
import com.calnonia.plugin.activity.BaseModelActivity;

public abstract class ModelActivity<T extends AbsModel> extends BaseModelActivity<T> {
}
