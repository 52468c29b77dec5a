package app.chat2;

public class FavoriteManager {
    private static FavoriteManager instance;
    public static FavoriteManager getInstance() { if (instance == null) instance = new FavoriteManager(); return instance; }
    public interface FavoriteCallback { void onSuccess(); void onFailure(); }
    public interface EnterCallback { }
}
