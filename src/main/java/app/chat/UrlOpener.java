package app.chat;

public class UrlOpener {
}
