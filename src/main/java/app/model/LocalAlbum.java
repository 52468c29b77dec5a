package app.model;

import com.calnonia.core.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

import app.album.Album;

/** An album of the device: its name and cover besides its pictures. */
public class LocalAlbum extends Album {
    public String name;
    public String coverPath;

    public LocalAlbum() {
    }

    public LocalAlbum(String name, int count, List<ImageBean> images, String coverPath) {
        this.name = name;
        this.count = count;
        this.images = images == null ? new ArrayList<ImageBean>() : images;
        this.coverPath = coverPath;
    }
}
