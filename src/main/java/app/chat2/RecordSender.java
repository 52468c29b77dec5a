package app.chat2;

public class RecordSender {
    private static RecordSender instance;
    public static RecordSender getInstance() { if (instance == null) instance = new RecordSender(); return instance; }
    public interface FavoriteCallback { void onSuccess(); void onFailure(); }
    public interface EnterCallback { }
}
