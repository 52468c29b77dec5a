package touch;

/** The listener a TouchHandler reports its gestures to (set with setListener). */
public interface MsgSoundParser {
}
