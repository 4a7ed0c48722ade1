package au.com.weltetro.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.weltetro.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 100010211;
  public static final String VERSION_NAME = "1.18.0";
  public static final String FORTER_SECRET = "FORTER_SECRET_PLACEHOLDER";
  public static final String FORTER_SITE_ID = "FORTER_SITE_ID_PLACEHOLDER";
  public static final String APPSFLYER_APP_ID = "APPSFLYER_APP_ID_PLACEHOLDER";
  public static final String MOBILE_ENGAGE_APP_CODE = "MOBILE_ENGAGE_APP_CODE_PLACEHOLDER";
  public static final String MOBILE_ENGAGE_PASSWORD = "MOBILE_ENGAGE_PASSWORD_PLACEHOLDER";
}
