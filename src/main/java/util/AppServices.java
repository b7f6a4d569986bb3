/*
 * Shared helpers for the server API and local storage. getApi builds a fresh Retrofit client on
 * each call with Gson conversion and a main-looper callback executor. enqueue callbacks therefore
 * run on the UI thread, while execute() blocks the caller. getDeviceInfo supplies the deviceId and
 * deviceName form fields every POST carries, and getBoxStore opens the ObjectBox store once per
 * process.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import io.objectbox.BoxStore;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import smsgateway.sms8.io.models.MyObjectBox;
import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.models.UpdateInfo;

public final class AppServices {

    private static BoxStore boxStore;

    /**
     * The paths are relative, so each one resolves under the base URL given to getApi.
     */
    public interface Api {

        @FormUrlEncoded
        @POST("services/login.php")
        Call<StatusResponse> login(@FieldMap Map<String, String> deviceInfo, @Field("key") String key);

        @FormUrlEncoded
        @POST("services/logout.php")
        Call<StatusResponse> logout(@FieldMap Map<String, String> deviceInfo, @Field("key") String key);

        @GET("services/update.php")
        Call<UpdateInfo> getUpdateInfo();

        @FormUrlEncoded
        @POST("services/ussd-response.php")
        Call<StatusResponse> sendUssdResponse(@FieldMap Map<String, String> deviceInfo, @Field("key") String key,
                                              @Field("requestId") int requestId, @Field("response") String response);

    }

    /**
     * Retrofit rejects a base URL without a trailing slash by throwing IllegalArgumentException,
     * so every caller must pass a URL ending in one.
     */
    public static Api getApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        // These are the same two values MainActivity computes for deviceId and deviceName.
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceInfo.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
        return deviceInfo;
    }

    /**
     * synchronized so two first callers cannot build two stores. Later calls return the cached
     * store, and the context is then ignored.
     */
    public static synchronized BoxStore getBoxStore(Context context) {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().baseDirectory(context.getFilesDir()).build();
        }

        return boxStore;
    }

}
