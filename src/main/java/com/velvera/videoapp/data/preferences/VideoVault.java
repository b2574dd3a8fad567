/*
 * Loads a properties file through the inherited Vault loader and copies selected entries into
 * fields that the getters return. openVault must be called before any getter, because until then
 * every String field still holds its default null. Most property keys are themselves read from
 * string resources, while the fetchRawUrbanAirshipSettings entries use literal key names. The
 * analytics account id is picked by a switch on BuildConfig.BUILD_ENUM. The develop and production
 * UA pairs are copied from the raw production pair, so the raw entries must be read before those
 * copies.
 */
package com.velvera.videoapp.data.preferences;

import android.content.Context;
import android.content.res.Resources;

import com.velvera.toolkit.util.Vault;
import com.velvera.videoapp.BuildConfig;
import com.velvera.videoapp.R;

public class VideoVault extends Vault {

    /**
     * File name handed to loadProperties; every later getProperty lookup reads from what that call
     * loaded.
     */
    private final static String VAULT_NAME = "video.properties";

    /**
     * All fields below are filled only by openVault and fetchRawUrbanAirshipSettings; a second
     * openVault call reloads the file and overwrites them.
     */
    private String mAdjustToken;
    private String mBFVideoProdKey;
    private String mBFVideoStageKey;
    private String mBFVideoQaKey;
    private String mComscoreCustomerC2;
    private String mComscorePublisherSecret;
    private String mFacebookAppId;
    private String mGoogleAnalyticsAccountId;
    private String mInstabugBetaKey;
    private String mInstabugLiveKey;
    private boolean mIsProduction;
    private String mQuantcastApiKey;
    private String mUADevelopKey;
    private String mUADevelopSecret;
    private String mUAGCMSender;
    private String mUAProductionKey;
    private String mUAProductionSecret;
    private String mRawUaDevelopmentAppKey;
    private String mRawUaDevelopmentAppSecret;
    private String mRawUaQaAppKey;
    private String mRawUaQaAppSecret;
    private String mRawUaStageAppKey;
    private String mRawUaStageAppSecret;
    private String mRawUaProductionAppKey;
    private String mRawUaProductionAppSecret;

    /**
     * Order matters: loadProperties must run before any getProperty, and
     * fetchRawUrbanAirshipSettings must run before the UA key and secret copies further down.
     */
    public void openVault(Context context) {
        // Used to turn resource ids into property key names; the resource text is the key that is
        // looked up, not the stored value.
        Resources resources = context.getResources();

        loadProperties(context, VAULT_NAME);

        // Must stay ahead of the UA assignments below, which read mRawUaProductionAppKey and
        // mRawUaProductionAppSecret; moved later, those four fields would copy nulls.
        fetchRawUrbanAirshipSettings();

        // Only the case equal to BUILD_ENUM assigns mGoogleAnalyticsAccountId; a value matching
        // none of the five cases leaves the field unchanged, which is null on the first call.
        switch (BuildConfig.BUILD_ENUM) {
            // BUILD_ENUM is the constant PRODUCTION, so only the prod account ID is read and the
            // other cases never execute.
            case BuildConfig.PRODUCTION:
                mGoogleAnalyticsAccountId =
                        getProperty(resources.getString(R.string.vault_google_analytics_account_id_prod));
                break;
            case BuildConfig.BETA:
                mGoogleAnalyticsAccountId =
                        getProperty(resources.getString(R.string.vault_google_analytics_account_id_beta));
                break;
            case BuildConfig.ALPHA:
                mGoogleAnalyticsAccountId =
                        getProperty(resources.getString(R.string.vault_google_analytics_account_id_alpha));
                break;
            case BuildConfig.QA:
                mGoogleAnalyticsAccountId =
                        getProperty(resources.getString(R.string.vault_google_analytics_account_id_qa));
                break;
            case BuildConfig.DEV:
                mGoogleAnalyticsAccountId =
                        getProperty(resources.getString(R.string.vault_google_analytics_account_id_dev));
                break;
        }

        // From here on, entries are read whatever the build type is; choosing between the stage,
        // prod and qa tokens or the live and beta keys is left to the caller.
        mUAGCMSender = getProperty(resources.getString(R.string.vault_ua_gcm_sender));

        // Currently, all flavors use the Raw production key and secret now for both key and secrets
        mUADevelopKey = mRawUaProductionAppKey;
        // As a result getUADevelopKey and getUAProductionKey return the same string, and so do the
        // two secret getters, so a caller that switches between them gets identical credentials.
        mUADevelopSecret = mRawUaProductionAppSecret;
        mUAProductionKey = mRawUaProductionAppKey;
        mUAProductionSecret = mRawUaProductionAppSecret;

        // The three tokens are read side by side, so any of them can be asked for whatever the
        // build is.
        mBFVideoStageKey = getProperty(resources.getString(R.string.vault_bf_video_stage_token));
        mBFVideoProdKey = getProperty(resources.getString(R.string.vault_bf_video_prod_token));
        mBFVideoQaKey= getProperty(resources.getString(R.string.vault_bf_video_qa_token));

        mInstabugLiveKey = getProperty(resources.getString(R.string.vault_instabug_app_live_key));
        mInstabugBetaKey = getProperty(resources.getString(R.string.vault_instabug_app_beta_key));
        mFacebookAppId = getProperty(resources.getString(R.string.vault_facebook_app_id));

        mComscoreCustomerC2 = getProperty(resources.getString(R.string.vault_comscore_customer_c2));
        mComscorePublisherSecret = getProperty(resources.getString(R.string.vault_comscore_publisher_secret));
        mQuantcastApiKey = getProperty(resources.getString(R.string.vault_quantcast_api_key));

        // Values are stored as getProperty returns them, with no check for a missing or empty
        // entry.
        mAdjustToken = getProperty(resources.getString(R.string.vault_adjust_token));
    }

    /**
     * Reads eight raw entries by fixed key strings rather than resource-backed keys, so renaming
     * an entry in the properties file requires changing these literals.
     */
    private void fetchRawUrbanAirshipSettings() {
        mRawUaDevelopmentAppKey = getProperty("uaDevelopmentAppKey");
        mRawUaDevelopmentAppSecret = getProperty("uaDevelopmentAppSecret");
        mRawUaQaAppKey = getProperty("uaQaAppKey");
        mRawUaQaAppSecret = getProperty("uaQaAppSecret");
        mRawUaStageAppKey = getProperty("uaStageAppKey");
        mRawUaStageAppSecret = getProperty("uaStageAppSecret");
        mRawUaProductionAppKey = getProperty("uaProductionAppKey");
        mRawUaProductionAppSecret = getProperty("uaProductionAppSecret");
    }

    /**
     * Returns whichever of the five per-build entries the switch in openVault selected.
     */
    public String getGoogleAnalyticsAccountId() {
        return mGoogleAnalyticsAccountId;
    }

    public String getUADevelopKey() {
        return mUADevelopKey;
    }

    public String getUADevelopSecret() {
        return mUADevelopSecret;
    }

    public String getUAProductionKey() {
        return mUAProductionKey;
    }

    public String getUAProductionSecret() {
        return mUAProductionSecret;
    }

    public String getUAGCMSender() {
        return mUAGCMSender;
    }

    public String getRawUaDevelopmentAppKey() {
        return mRawUaDevelopmentAppKey;
    }

    public String getRawUaDevelopmentAppSecret() {
        return mRawUaDevelopmentAppSecret;
    }

    public String getRawUaQaAppKey() {
        return mRawUaQaAppKey;
    }

    public String getRawUaQaAppSecret() {
        return mRawUaQaAppSecret;
    }

    public String getRawUaStageAppKey() {
        return mRawUaStageAppKey;
    }

    public String getRawUaStageAppSecret() {
        return mRawUaStageAppSecret;
    }

    public String getRawUaProductionAppKey() {
        return mRawUaProductionAppKey;
    }

    public String getRawUaProductionAppSecret() {
        return mRawUaProductionAppSecret;
    }

    public String getBFVideoStageKey() {
        return mBFVideoStageKey;
    }

    public String getBFVideoProdKey() {
        return mBFVideoProdKey;
    }

    public String getBFVideoQAKey() {
        return mBFVideoQaKey;
    }

    public String getInstabugLiveKey() {
        return mInstabugLiveKey;
    }

    public String getInstabugBetaKey() {
        return mInstabugBetaKey;
    }

    public String getFacebookAppId(){
        return mFacebookAppId;
    }

    public String getComscoreCustomerC2() {
        return mComscoreCustomerC2;
    }

    public String getComscorePublisherSecret() {
        return mComscorePublisherSecret;
    }

    public String getQuantcastApiKey() {
        return mQuantcastApiKey;
    }

    public String getAdjustToken() {
        return mAdjustToken;
    }

}
