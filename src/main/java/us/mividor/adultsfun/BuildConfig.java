package us.mividor.adultsfun;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
