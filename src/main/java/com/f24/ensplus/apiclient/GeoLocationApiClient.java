/*
 * Retrofit interface that posts one location record to api/location and reads back a map of
 * strings. It also holds a base callback that logs failures under a tag chosen by the subclass.
 */
package com.f24.ensplus.apiclient;

import android.util.Log;

import com.f24.ensplus.apiclient.dto.LocationDataDTO;

import java.io.EOFException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GeoLocationApiClient {

    @POST("api/location")
    Call<Map<String, String>> sendLocationUpdate(@Body LocationDataDTO locationData);

    /**
     * Subclasses pass their log tag and implement onResponse. onFailure only logs: a warning for
     * EOFException and an error for any other failure, with no retry.
     */
    abstract class SendLocationCallback implements Callback<Map<String, String>> {

        private final String logTag;

        protected SendLocationCallback(String logTag) {
            this.logTag = logTag;
        }

        @Override
        public void onFailure(Call<Map<String, String>> call, Throwable t) {
            // EOFException: the server response could not be parsed.
            if(t instanceof EOFException) {
                Log.w(logTag, "Server response cannot be parsed. The server probably does not know this location.");
            }
            else {
                Log.e(logTag, "Failed to send location update to server");
            }
        }
    }
}
