package cz.sellefen.workerapp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cz.sellefen.workerapp";
    public static final String VERSION_NAME = "1.3.0";
    public static final int VERSION_CODE = 13;
    public static final String API_BASE_URL = "https://worker-api.example/api/";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
