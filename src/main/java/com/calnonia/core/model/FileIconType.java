package com.calnonia.core.model;

import java.io.Serializable;

/**
 * The icon shown for files with a suffix ("default" for the others).
 */
public class FileIconType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String suffix;
    private String icon;

    public FileIconType(String suffix, String icon) {
        this.suffix = suffix;
        this.icon = icon;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getIcon() {
        return icon;
    }
}
