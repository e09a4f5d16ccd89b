package free.animeradioonline.gutisoft;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
