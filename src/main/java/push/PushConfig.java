package push;

/**
 * One log output of the push client, formatted by its options.
 */
public class PushConfig {
    private final PushOptionsBuilder options;

    public PushConfig(PushOptionsBuilder options) {
        this.options = options;
    }

    public PushOptionsBuilder getOptions() {
        return options;
    }
}
