package push;

/**
 * Log format options of the push client: whether the thread is shown, how many stack methods
 * are printed, from which offset, and the log tag.
 */
public class PushOptionsBuilder {
    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final String tag;

    private PushOptionsBuilder(Builder b) {
        this.showThreadInfo = b.showThreadInfo;
        this.methodCount = b.methodCount;
        this.methodOffset = b.methodOffset;
        this.tag = b.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;
        private String tag = "PUSH";

        public Builder showThreadInfo(boolean show) {
            this.showThreadInfo = show;
            return this;
        }

        public Builder methodCount(int count) {
            this.methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            this.methodOffset = offset;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PushOptionsBuilder build() {
            return new PushOptionsBuilder(this);
        }
    }
}
