package com.lenovo.hec.companionapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lenovo.hec.lenovoextend";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "store";

  public static final int VERSION_CODE = 2010156;

  public static final String VERSION_NAME = "2.1.0.156";

  public static final String region = "gl";

  public static final Long splashScreenWaitTime = 2000L;

  public static final Long screenCaptureBannerDuration = 3000L;

  public static final String APP_UPDATE_INFO_BASE_URL = "https://updates.example";

  public static final String appUpdateInfoEndpoint = "/hec/appupdate.json";

  public static final String encryptionType = "TLS1_2";

  public static final Integer screenCaptureAutoConnectTimeOut = 10000;

  public static final Long broadcastInterval = 2000L;

  public static final Integer pairingCodeDigitCount = 6;

  public static final Integer pairingCodeExpiryInSeconds = 120;

  public static final Long receiverPacketTimeout = 5000L;

  public static final Integer senderRetryThreshold = 3;
}
