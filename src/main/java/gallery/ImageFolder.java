package gallery;

import com.calnonia.core.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local pictures: count is how many of images the grid shows.
 */
public class ImageFolder {
    public int count;
    public List<ImageBean> images = new ArrayList<ImageBean>();
}
