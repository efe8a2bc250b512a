/*
 * Runs the Retrofit clients made by GeoLocationApi against a local LoneWorkerServer started fresh
 * for each test. The tests check both the requests the server recorded and the answers the
 * callbacks got. Callbacks arrive on the main looper, so every test waits for them through await,
 * which idles that looper while polling.
 */
package com.f24.ensplus.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.f24.ensplus.apiclient.dto.LocationDataDTO;
import com.f24.ensplus.apiclient.dto.LoneWorkingEventDTO;
import com.f24.ensplus.apiclient.dto.RefreshTokenRequestDTO;
import com.f24.ensplus.apiclient.dto.RefreshTokenResponseDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import api.GeoLocationApi;
import loneworkerserver.LoneWorkerServer;
import platform.PreferencesStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoneWorkerServer server;

    @Before
    public void startServer() throws Exception {
        // The server's URL goes into the preferences under SERVER_URL_KEY before any client is
        // made, so the clients created in the tests point at this server.
        server = new LoneWorkerServer();
        PreferencesStore.setItem(context, GeoLocationApi.SERVER_URL_KEY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for a callback, which Retrofit delivers on the main looper. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds. Idling the main looper each
        // round lets Retrofit's queued callback run. On timeout it returns null, and the caller
        // then fails on its assertion or dereference.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /**
     * Type and timestamp are fixed so the serialized body can be compared as one exact string.
     */
    private static LocationDataDTO location(String value) {
        LocationDataDTO dto = new LocationDataDTO();
        dto.setLocationType("BEACON");
        dto.setLocationValue(value);
        dto.setTimestamp(1000L);
        return dto;
    }

    @Test
    public void locationUpdateIsAnsweredForAKnownLocationAndLoggedAsUnknownOtherwise() throws Exception {
        // Only uuid-1 is known to the server. The later update for uuid-2 gets an answer the
        // client cannot parse, so it ends in onFailure instead of onResponse.
        server.knowLocation("uuid-1", "Hall A");
        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        AtomicReference<Boolean> failed = new AtomicReference<>();
        GeoLocationApiClient client = GeoLocationApi.getLocationService(context);

        client.sendLocationUpdate(location("uuid-1")).enqueue(new GeoLocationApiClient.SendLocationCallback("Loc") {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                answer.set(response.body());
            }
        });
        assertEquals("Hall A", await(answer).get("name"));
        // The body must match the DTO's JSON exactly, including field order and the timestamp
        // written as a plain number.
        assertEquals("{\"locationType\":\"BEACON\",\"locationValue\":\"uuid-1\",\"timestamp\":1000}",
                server.received().get(0).body);

        client.sendLocationUpdate(location("uuid-2")).enqueue(new GeoLocationApiClient.SendLocationCallback("Loc") {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                // super.onFailure writes the log under the tag given to the callback, here Loc,
                // which the last assertion reads. The flag is set only after that, so await
                // returns once the log exists.
                super.onFailure(call, t);
                failed.set(true);
            }
        });
        await(failed);
        assertTrue(ShadowLog.getLogsForTag("Loc").get(0).msg.startsWith("Server response cannot be parsed"));
    }

    @Test
    public void loneWorkerEventReachesTheServerAsItsDto() throws Exception {
        LoneWorkingEventDTO event = new LoneWorkingEventDTO();
        event.setValviRoEvent("SHUT_DOWN");
        event.setUuid("s-1");
        AtomicReference<Integer> status = new AtomicReference<>();
        // The event DTO is posted with a Void response. The server's record joins method, path and
        // JSON body into one string for the comparison below.
        GeoLocationApi.getService(context).sendEvent(event).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                status.set(response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        assertEquals(200, (int) await(status));
        assertEquals("POST /api/lone-worker-protection/event {\"valviRoEvent\":\"SHUT_DOWN\",\"uuid\":\"s-1\"}",
                server.received().get(0).toString());
    }

    @Test
    public void refreshTokenSwapsAnIssuedTokenAndRefusesItsReuse() throws Exception {
        RefreshTokenRequestDTO request = new RefreshTokenRequestDTO();
        // The token comes from the server itself, so the first swap is accepted.
        request.setRefreshToken(server.issueRefreshToken());
        UserApiclient client = GeoLocationApi.getUserService(context);

        AtomicReference<Response<RefreshTokenResponseDTO>> first = new AtomicReference<>();
        AtomicReference<Response<RefreshTokenResponseDTO>> reuse = new AtomicReference<>();
        client.refreshToken(request).enqueue(new Callback<RefreshTokenResponseDTO>() {
            @Override
            public void onResponse(Call<RefreshTokenResponseDTO> call, Response<RefreshTokenResponseDTO> response) {
                first.set(response);
                // The reuse is sent from inside the first callback, so the second request only
                // starts after the first swap has finished. Sent in parallel, the order in which
                // the server saw them would be unknown.
                client.refreshToken(request).enqueue(new Callback<RefreshTokenResponseDTO>() {
                    @Override
                    public void onResponse(Call<RefreshTokenResponseDTO> call, Response<RefreshTokenResponseDTO> response) {
                        reuse.set(response);
                    }

                    @Override
                    public void onFailure(Call<RefreshTokenResponseDTO> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Call<RefreshTokenResponseDTO> call, Throwable t) {
            }
        });
        // Once first is set, the reuse has already been enqueued, so awaiting reuse afterwards
        // waits for the second answer.
        RefreshTokenResponseDTO tokens = await(first).body();
        // A new access token must come back, and the new refresh token must differ from the one
        // just spent.
        assertTrue(tokens.getToken() != null && !tokens.getRefreshToken().equals(request.getRefreshToken()));
        // 401 shows that the spent refresh token is refused on its second use.
        assertEquals(401, await(reuse).code());
    }
}
