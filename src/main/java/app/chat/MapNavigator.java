package app.chat;

public class MapNavigator {
}
