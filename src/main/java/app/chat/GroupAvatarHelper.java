package app.chat;

public class GroupAvatarHelper {
    private static GroupAvatarHelper instance;
    public static GroupAvatarHelper getInstance() { if (instance == null) instance = new GroupAvatarHelper(); return instance; }
    public interface FavoriteCallback { void onSuccess(); void onFailure(); }
    public interface EnterCallback { }
}
