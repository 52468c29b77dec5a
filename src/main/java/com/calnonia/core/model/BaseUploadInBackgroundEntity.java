package com.calnonia.core.model;

import java.io.Serializable;

public abstract class BaseUploadInBackgroundEntity implements Serializable {
}
