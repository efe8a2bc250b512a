package api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.f24.ensplus.apiclient.GeoLocationApiClient;
import com.f24.ensplus.apiclient.UserApiclient;
import com.f24.ensplus.apiclient.ValviRoApiClient;

import platform.PreferencesStore;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's REST clients for the server whose address the app's JS keeps in AsyncStorage under
 * {@link #SERVER_URL_KEY} (for example "https://server.example/"). Responses are delivered on the
 * main thread.
 */
public final class GeoLocationApi {

    public static final String SERVER_URL_KEY = "SERVER_URL";

    private static Retrofit retrofit(Context context) {
        String baseUrl = PreferencesStore.getItem(context, SERVER_URL_KEY);
        if (baseUrl == null) {
            throw new IllegalStateException("No server address set (" + SERVER_URL_KEY + ")");
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }

    /** The lone-worker event client. */
    public static ValviRoApiClient getService(Context context) {
        return retrofit(context).create(ValviRoApiClient.class);
    }

    public static GeoLocationApiClient getLocationService(Context context) {
        return retrofit(context).create(GeoLocationApiClient.class);
    }

    public static UserApiclient getUserService(Context context) {
        return retrofit(context).create(UserApiclient.class);
    }
}
