package com.calnonia.plugin.imaging;

public class IMGGalleryActivity {
    public static IMGGalleryActivity getInstance() { return null; }
}
