/*
 * Checks the cloud client against a small HTTP server on the loopback address, and checks the Gson
 * setup used for the SDK's models. The server handles the secure response sync: it parses the form
 * body and accepts only when each response equals "ok-" plus its device id, in the same order.
 * Otherwise it answers 400 with a message. The Retrofit service is built on that server's address,
 * and the server is stopped after each test.
 */
package com.kontakt.sdk.android

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.kontakt.sdk.android.cloud.adapter.PortalBeamPojosFactoryProvider
import com.kontakt.sdk.android.cloud.adapter.UTCDateConverter
import com.kontakt.sdk.android.cloud.api.executor.devices.SyncSecureResponsesRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse
import com.kontakt.sdk.android.common.model.Polygon
import com.kontakt.sdk.android.common.model.PolygonPoint
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class KontaktCloudTest {

    /**
     * Same adapters on both sides: the portal model factory and the UTC date converter serve the
     * server's answers and the client's parsing.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(PortalBeamPojosFactoryProvider())
        .registerTypeAdapter(Date::class.java, UTCDateConverter())
        .create()

    /** The cloud's replacement on this machine: accepts a secure response "ok-<id>" per device. */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/device/secure/sync") { exchange ->
            val form = exchange.requestBody.reader().readText().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val ids = form.getValue("uniqueId").split(",")
            // For ids "a1,b2" the responses must be exactly "ok-a1,ok-b2".
            val valid = form.getValue("response").split(",") == ids.map { "ok-$it" }
            val body = if (valid) gson.toJson(Configs(ids.map { Config(it, null, 0) })) else """{"message":"secure response rejected"}"""
            exchange.sendResponseHeaders(if (valid) 200 else 400, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }

    private val service = Retrofit.Builder()
        .baseUrl("http://${server.address.address.hostAddress}:${server.address.port}/")
        .addConverterFactory(GsonConverterFactory.create(gson)).build()
        .create(DevicesService::class.java)

    @After
    fun stop() = server.stop(0)

    @Test
    fun syncsSecureResponsesAndTurnsARefusalIntoACloudException() {
        // Both configs carry valid responses, so the answer lists both ids in request order.
        val synced = SyncSecureResponsesRequestExecutor(service, Config("a1", "ok-a1", 10L), Config("b2", "ok-b2", 20L)).execute()
        assertEquals(listOf("a1", "b2"), synced!!.content.map { it.uniqueId })

        // The suspending path with a forged response must fail with the server's status 400 and
        // its message.
        val refused = runCatching { runBlocking { SyncSecureResponsesRequestExecutor(service, Config("a1", "forged", 10L)).executeSuspending() } }
        val error = refused.exceptionOrNull() as KontaktCloudException
        assertEquals(400, error.code)
        assertEquals("secure response rejected", error.message)
    }

    @Test
    fun imagesRoundTripThroughTheAdapters() {
        val polygon = Polygon(UUID.randomUUID(), listOf(PolygonPoint(1, 2), PolygonPoint(30, 40)))
        val images = listOf(ImageResponse("a1", Image(Date(1714566600123L), "cG5n", null, null, listOf(polygon))))
        val type = object : TypeToken<List<ImageResponse>>() {}.type

        val json = gson.toJson(images, type)

        // The date goes out as UTC ISO text with milliseconds, and polygon points as objects with
        // x and y.
        assertTrue(json, json.contains("\"captured\":\"2024-05-01T12:30:00.123Z\"") && json.contains("\"polygon\":[{\"x\":1"))
        // Reading back must give objects equal to the originals.
        assertEquals(images, gson.fromJson<List<ImageResponse>>(json, type))
    }
}
