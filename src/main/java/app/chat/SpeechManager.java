package app.chat;

public class SpeechManager {
    private static SpeechManager instance;
    public static SpeechManager getInstance() { if (instance == null) instance = new SpeechManager(); return instance; }
    public interface FavoriteCallback { void onSuccess(); void onFailure(); }
    public interface EnterCallback { }
}
