package us.elrotro.conferenceappdemo;

public final class BuildConfig {
    public static final boolean IN_PRODUCTION = false;
    public static final boolean IS_MOTHER = false;
}
