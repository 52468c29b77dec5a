/*
 * Fixed set of five regions, each identified by a private integer id that maps to a country code.
 * Equality and hashing use only that id.
 */
package agconnect;

import java.util.Arrays;

public final class Region2 {
    public static final Region2 UNKNOWN = new Region2(0);
    public static final Region2 CHINA = new Region2(1);
    public static final Region2 GERMANY = new Region2(2);
    public static final Region2 RUSSIA = new Region2(3);
    public static final Region2 SINGAPORE = new Region2(4);

    private final int regionId;

    /**
     * Private, so the five constants are the only instances this class creates.
     */
    private Region2(final int regionId) {
        this.regionId = regionId;
    }

    /**
     * Get the country code corresponding to region
     *
     * @return country code, like "CN", "DE", "RU", "SG"
     */
    public String getCountryCode() {
        final String countryCode;
        // Id 0, the UNKNOWN region, and any other unmatched id fall to the default and return the
        // string UNKNOWN.
        switch (this.regionId) {
            case 1:
                countryCode = "CN";
                break;
            case 2:
                countryCode = "DE";
                break;
            case 3:
                countryCode = "RU";
                break;
            case 4:
                countryCode = "SG";
                break;
            default:
                countryCode = "UNKNOWN";
        }
        return countryCode;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // A null argument or an object of any other type gives false. Two Region2 objects are
        // equal when their ids match.
        if ((obj == null) || (Region2.class != obj.getClass())) {
            return false;
        }

        final Region2 other = (Region2) obj;
        return (this.regionId == other.regionId);
    }

    @Override
    public int hashCode() {
        // Boxes the id into a one-element array, and Arrays.hashCode gives 31 plus the id. So
        // UNKNOWN hashes to 31 and CHINA to 32.
        return computeHash((Object) this.regionId);
    }

    private int computeHash(final Object... objs) {
        return Arrays.hashCode(objs);
    }
}
