package video;

/** One source of a video player: a label (such as the quality) and the url to play. */
public class VideoItem {

    private String name;
    private String url;

    public VideoItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
