package app.chat;

public class ImagePreviewHelper {
}
