package signature;

import com.bumptech.glide.load.Key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Cache signature of a version string: changing the version makes every image cached under the
 * old one miss.
 */
public class ImageSignature implements Key {
    private final String version;

    public ImageSignature(String version) {
        this.version = version == null ? "" : version;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(version.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageSignature && version.equals(((ImageSignature) o).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }
}
