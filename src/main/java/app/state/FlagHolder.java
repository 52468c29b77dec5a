/*
 * Holds one shared Flag, created when the class loads. No member here sets enabled, so isEnabled
 * returns false.
 */
package app.state;

public class FlagHolder {
    private static Flag instance = new Flag();

    public static Flag getInstance() {
        return instance;
    }

    public static class Flag {
        private boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }

        private Flag() {

        }
    }
}
