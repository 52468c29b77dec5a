/*
 * Holds raw sound resource identifiers. The values rise by one in name order, from beep at
 * 0x7f100000 to slience at 0x7f100013.
 */
package app.res2;

/**
 * Raw resource identifiers.
 */
public final class SoundResources {
    public static final int beep;
    public static final int bird = 0x7f100001;
    public static final int bz_frag = 0x7f100002;
    public static final int bz_vert = 0x7f100003;
    public static final int cat = 0x7f100004;
    public static final int city;
    public static final int cow = 0x7f100006;
    public static final int dog = 0x7f100007;
    public static final int frog = 0x7f100008;
    public static final int message = 0x7f100009;
    public static final int music = 0x7f10000a;
    public static final int scs_gang1 = 0x7f10000b;
    public static final int scs_gang2 = 0x7f10000c;
    public static final int scs_gua1 = 0x7f10000d;
    public static final int scs_gua2 = 0x7f10000e;
    public static final int scs_message = 0x7f10000f;
    public static final int scs_tai1 = 0x7f100010;
    public static final int scs_tai2 = 0x7f100011;
    public static final int sheep = 0x7f100012;
    public static final int slience = 0x7f100013;

    static {
        // beep and city are blank finals assigned only here. They are read at run time rather than
        // inlined, and cannot be switch case labels.
        beep = 0x7f100000;
        city = 0x7f100005;
    }
}
