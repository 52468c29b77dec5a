package preload;

import com.bumptech.glide.Glide;
import com.calnonia.util.ImageUrlUtil;

import app.account.BaseApplication;

/**
 * Starts loading a video's cover image into Glide's caches, so the page shows it at once.
 */
public class CoverPreloader {

    public void preload(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        Glide.with(BaseApplication.getInstance()).load(ImageUrlUtil.toFullUrl(path)).preload();
    }
}
