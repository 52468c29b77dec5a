package app.album;

import com.calnonia.core.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

/** A set of pictures shown in the picker grid: count is how many of images the grid shows. */
public class Album {
    public int count;
    public List<ImageBean> images = new ArrayList<>();
}
