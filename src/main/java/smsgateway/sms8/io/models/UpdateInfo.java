/*
 * Gson model of the update reply: the newest version code and where to download it.
 */
package smsgateway.sms8.io.models;

public class UpdateInfo {

    private long versionCode;
    private String downloadUrl;

    public long getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

}
