package app.chat;

public class ImRecordWriter {
    private static ImRecordWriter instance;
    public static ImRecordWriter getInstance() { if (instance == null) instance = new ImRecordWriter(); return instance; }
    public interface FavoriteCallback { void onSuccess(); void onFailure(); }
    public interface EnterCallback { }
}
