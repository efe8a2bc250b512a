/*
 * Sends the secure responses held in a list of device configs to the cloud and returns the configs
 * the service sends back. Callers may set the device type with forDeviceType and then pick one of
 * three ways to run the request: blocking, callback-based or suspending. Each way builds a fresh
 * parameter map from the configs, so the per-config checks run when the request is made, not when
 * the executor is created.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.CloudCallbackWrapper
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import com.kontakt.sdk.android.cloud.util.handleHttpError
import com.kontakt.sdk.android.cloud.util.StringUtils
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.DeviceType
import com.kontakt.sdk.android.common.util.SDKPreconditions
import java.io.IOException
import retrofit2.Call
import retrofit2.HttpException

/**
 * Cloud executor for synchronizing secure responses from cloud for given unique ID
 */
class SyncSecureResponsesRequestExecutor(
    private val devicesService: DevicesService,
    private val configs: List<Config>
) {

    /**
     * Read only when params() builds the map, so forDeviceType has to be called before any execute
     * method for the change to take effect.
     */
    private var deviceType: DeviceType = DeviceType.BEACON

    /**
     * Lets callers pass configs one by one; the array is viewed as a list through asList.
     */
    constructor(devicesService: DevicesService, vararg configs: Config) : this(
        devicesService, configs.asList()
    )

    /**
     * Sets device type for request.
     * If not set, BEACON will be used by default
     */
    fun forDeviceType(type: DeviceType): SyncSecureResponsesRequestExecutor {
        // Returning the same instance allows chaining, for example forDeviceType(type).execute().
        deviceType = type
        return this
    }

    /**
     * Joins the unique IDs in config order with commas: two configs with IDs "a" and "b" give
     * "a,b". Every config must carry an ID, checked with SDKPreconditions.checkState before
     * joining.
     */
    private fun extractUniqueIds(): String {
        return StringUtils.join(configs
            .map {
                SDKPreconditions.checkState(it.uniqueId != null, "config doesn't contain the unique ID")
                it.uniqueId
            }, ",")
    }

    /**
     * Uses the same config order as extractUniqueIds, so the n-th response lines up with the n-th
     * unique ID on the server side.
     */
    private fun extractResponses(): String {
        return StringUtils.join(configs
            .map {
                SDKPreconditions.checkState(it.secureResponse != null, "config doesn't contain the secure response")
                it.secureResponse
            }, ",")
    }

    /**
     * A timestamp of 0 counts as missing and fails the state check.
     */
    private fun extractTimestamps(): String {
        return StringUtils.join(configs
            .map {
                SDKPreconditions.checkState(it.secureResponseTime != 0L, "config doesn't contain the secure response timestamp")
                it.secureResponseTime
            }, ",")
    }

    /**
     * The keys are the parameter names sent to the service, and the values are rebuilt from the
     * configs on every call.
     */
    private fun params() = mapOf(
        "deviceType" to deviceType.toString(),
        "uniqueId" to extractUniqueIds(),
        "response" to extractResponses(),
        "updated" to extractTimestamps()
    )

    private fun prepareCall(): Call<Configs> =
        devicesService.syncSecureResponses(params())

    /**
     * Executes http request synchronously
     *
     * @return configuration of devices
     * @throws KontaktCloudException if request has not success status
     * @throws IOException if no internet connection
     */
    @Throws(KontaktCloudException::class, IOException::class)
    fun execute(): Configs? {
        // Runs the request on the calling thread.
        val response = prepareCall().execute()

        if (!response.isSuccessful) {
            throw ErrorUtils.prepareKontaktCloudException(response)
        } else if(response.code() == 204) {
            return null
        }

        // Any other success returns the parsed body, which can itself be null.
        return response.body()
    }

    /**
     * Executes http request asynchronously
     *
     * @param callback to return on
     */
    fun execute(callback: CloudCallback<Configs>) =
        prepareCall().enqueue(CloudCallbackWrapper(
            callback
        ))

    /**
     * Suspending call
     *
     */
    suspend fun executeSuspending(): Configs? {
        // Non-success statuses are raised as HttpException so the catch below can turn them into a
        // KontaktCloudException.
        try {
            val response = makeSuspendingRequest()

            if (!response.isSuccessful) {
                throw HttpException(response)
            } else if(response.code() == 204) {
                return null
            }
            return response.body()
        } catch (e: Throwable) {
            // handleHttpError always throws; any other throwable, including I/O failures, is
            // rethrown unchanged.
            if (e is HttpException) {
                handleHttpError(e)
            } else {
                throw e
            }
        }
    }

    private suspend fun makeSuspendingRequest() =
        devicesService.syncSecureResponsesSuspending(params())


}
