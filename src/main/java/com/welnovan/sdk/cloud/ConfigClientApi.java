/*
 * Wraps the config and firmware endpoints of a generated Google API client for authenticated
 * calls. Each public config method hands an action name and packed arguments to TimeoutRequest,
 * which calls doRequest by name; doRequest dispatches to a private request builder and turns HTTP
 * error responses into SDK exceptions. Every request sets a Bearer header from
 * authClientApi.getToken() instead of using a client initializer. The config and devices clients
 * are built together on first use and dropped when the server environment changes, so the next
 * call rebuilds them against the current base URL. Firmware download data is fetched directly,
 * outside doRequest and TimeoutRequest.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;

import com.appspot.welnovan_info_app_dev.config.Config;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfigurationCollection;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfigurationsData;
import com.appspot.welnovan_info_app_dev.config.model.GetWelnovanConfigurationsData;
import com.appspot.welnovan_info_app_dev.config.model.ResponseData;
import com.appspot.welnovan_info_app_dev.devices.Devices;
import com.appspot.welnovan_info_app_dev.devices.model.FirmwareDownloadData;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.HttpHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConfigClientApi extends ClientApiBase
{
	// <editor-fold defaultstate="collapsed" desc="private members">
	private final AuthClientApi authClientApi;
	/**
	 * Config endpoints client; null until the first request and again after a server environment
	 * change, when getConfigEndpoint rebuilds it.
	 */
	private Config.ConfigEndpointsApi configEndpoint;
	/**
	 * Firmware endpoints client, created in the same initConfigClient call as configEndpoint and
	 * cleared together with it.
	 */
	private Devices.Firmwares mFirmwaresController;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="private functions">
	private ResponseData assignBlukiisRequest(String blukiis) throws Exception
	{
		AbstractGoogleClientRequest request = getConfigEndpoint().assignBlukiis(blukiis);
		HttpHeaders header = request.getRequestHeaders();
		// The token is read each time a request is built, so after resetToken in doRequest the
		// retried request carries whatever token getToken then returns.
		header.setAuthorization("Bearer " + authClientApi.getToken());
		return (ResponseData) request.execute();
	}

	/**
	 * Called by name through TimeoutRequest with a String and an Object[] (the compiled form of
	 * the varargs), so its name and parameters must stay in line with the Class arrays the public
	 * methods pass. Each case casts args back to the types its request method expects; an action
	 * no case matches returns null.
	 */
	private Object doRequest(String action, Object... args) throws Exception
	{
		BlkiLog.debug("doRequest: " + action);
		try
		{
			switch (action)
			{
				case ACTION_ASSIGNBLUKIIS:
					return assignBlukiisRequest((String) args[0]);
				case ACTION_GETBLUKIIDATA:
					return getWelnovanDataRequest((String) args[0]);
				case ACTION_GETCONFIGDATA:
					// Primitives packed by getConfigData arrive boxed, and these casts unbox them:
					// 1500L and true in the array become timeStamp 1500 and onlyStatus true.
					return getConfigDataRequest((Long) args[0], (Boolean) args[1], (List<String>) args[2]);
				case ACTION_SETCONFIGDATA:
					return setConfigDataRequest((List<WelnovanConfiguration>) args[0]);

				default:
					return null;
			}
		}
		catch (GoogleJsonResponseException e)
		{
			if (e.getStatusCode() == 401)
			{
				// Only a 401 whose detail message is exactly TOKEN_EXPIRED is retried: the token
				// is reset and the same action is re-issued with the same args through doRequest,
				// so the retry gets the same error handling. Any other 401 becomes
				// UnauthorizedException.
				if ("TOKEN_EXPIRED".equals(e.getDetails().getMessage()))
				{
					BlkiLog.debug("doRequest: Token has been expired => reset");
					authClientApi.resetToken();
					return doRequest(action, args);
				}
				else
				{
					BlkiLog.warn("doRequest.error: Unauthorized");
					throw new UnauthorizedException();
				}
			}
			else if (e.getStatusCode() == 400)
			{
				BlkiLog.warn("doRequest.error: BadRequest: " + e.getMessage());
				// A 400 carries the server's detail message into BadRequestException; other status
				// codes are logged and rethrown unchanged.
				throw new BadRequestException(e.getDetails().getMessage());
			}
			else
			{
				BlkiLog.error("doRequest.responseError: " + e.getMessage());
				throw e;
			}
		}
		catch (Exception e)
		{
			// Failures from the try block other than GoogleJsonResponseException, such as a
			// ClassCastException from a wrongly typed argument, are logged and rethrown;
			// exceptions raised in the handler above never reach this block.
			BlkiLog.error("doRequest.error: " + e.getMessage());
			throw e;
		}
	}
	
	private Devices.Firmwares firmwares()
	{
		// Shares initConfigClient with getConfigEndpoint, so the first access to either client
		// builds both.
		if (this.mFirmwaresController == null)
			initConfigClient();
		return this.mFirmwaresController;
	}

	private WelnovanConfiguration getWelnovanDataRequest(String welnovanId) throws Exception
	{
		BlkiLog.debug("getWelnovanDataRequest: " + welnovanId);
		AbstractGoogleClientRequest request = getConfigEndpoint().getWelnovanConfiguration(welnovanId);
		HttpHeaders header = request.getRequestHeaders();
		header.setAuthorization("Bearer " + authClientApi.getToken());
		return (WelnovanConfiguration) request.execute();
	}

	private List<WelnovanConfiguration> getConfigDataRequest(long timeStamp, boolean onlyStatus, List<String> welnovanIds) throws Exception
	{
		GetWelnovanConfigurationsData getWelnovanConfigurationsData = new GetWelnovanConfigurationsData();
		getWelnovanConfigurationsData.setTimeStamp(timeStamp);
		getWelnovanConfigurationsData.setOnlyStatus(onlyStatus);
		getWelnovanConfigurationsData.setWelnovanIds(welnovanIds);

		AbstractGoogleClientRequest request = getConfigEndpoint().getWelnovanConfigurationsGet(getWelnovanConfigurationsData);
		HttpHeaders header = request.getRequestHeaders();
		header.setAuthorization("Bearer " + authClientApi.getToken());

		// A null response or null item list yields an empty list rather than null, so callers can
		// iterate the result directly.
		WelnovanConfigurationCollection response = (WelnovanConfigurationCollection) request.execute();
		List<WelnovanConfiguration> result = new ArrayList<>();
		if (response != null && response.getItems() != null)
		{
			result = response.getItems();
		}
		BlkiLog.debug("getConfigDataRequest: configData.size=" + result.size());
		return result;
	}

	private Config.ConfigEndpointsApi getConfigEndpoint()
	{
		if (configEndpoint == null)
			initConfigClient();
		return configEndpoint;
	}

	private void initConfigClient()
	{
		BlkiLog.debug("initConfigClient: server=" + getApiBaseUrl());
		// The third builder argument is a null request initializer, since authorization is added
		// as a header on each request. Both builders use the same transport, JSON factory, user
		// agent and base URL.
		Config.Builder configBuilder = new Config.Builder(getHttpTransport(), getJsonFactory(), null)
				.setApplicationName(getUserAgent())
				.setRootUrl(getApiBaseUrl());
		Config endpoints = configBuilder.build();
		
		Devices.Builder devicesBuilder = new Devices.Builder(getHttpTransport(), getJsonFactory(), null)
				.setApplicationName(getUserAgent())
				.setRootUrl(getApiBaseUrl());
		Devices control = devicesBuilder.build();
		
		configEndpoint = endpoints.configEndpointsApi();
		mFirmwaresController = control.firmwares();
	}

	private Map<String, String> setConfigDataRequest(List<WelnovanConfiguration> configData) throws Exception
	{
		BlkiLog.debug("setConfigDataRequest: push count=" + configData.size());
		for (WelnovanConfiguration welnovanConfiguration : configData)
		{
			BlkiLog.debug("setConfigDataRequest modified: " + welnovanConfiguration.getId());
		}

		WelnovanConfigurationsData input = new WelnovanConfigurationsData();
		// Sets the client flag on the payload and sends the whole list in one request.
		input.setClient(Boolean.TRUE);
		input.setWelnovanConfigurations(configData);
		AbstractGoogleClientRequest request = getConfigEndpoint().setWelnovanConfigurations(input);
		HttpHeaders header = request.getRequestHeaders();
		header.setAuthorization("Bearer " + authClientApi.getToken());
		// The result starts empty, so a null response, a null data map or a map with no usable
		// entries returns an empty map.
		Map<String, String> result = new HashMap<>();
		ResponseData response = (ResponseData) request.execute();
		if (response != null && response.getData() != null)
		{
			Map<String, String> responseData = response.getData();
			for (Map.Entry<String, String> entry : responseData.entrySet())
			{
				// Entries with a null key or value are skipped and the rest are logged as errors
				// and copied, e.g. data {id1=conflict, id2=null} returns {id1=conflict}.
				if (entry.getKey() != null && entry.getValue() != null)
				{
					BlkiLog.debug("setConfigDataRequest response error: " + entry.getKey() + "=" + entry.getValue());
					result.put(entry.getKey(), entry.getValue().toString());
				}
			}
		}
		return result;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="public members">
	
	ResponseData assignBlukiis(String blukiis) throws Exception
	{
		BlkiLog.debug("assignBlukiis");
		try {
			// TimeoutRequest invokes doRequest with ACTION_ASSIGNBLUKIIS and a one-element
			// argument array; the catch rethrows whatever run() throws unchanged.
			return (ResponseData) new TimeoutRequest(
					this,
					"doRequest",
					new Object[]{ACTION_ASSIGNBLUKIIS, new Object[]{blukiis}},
					new Class[]{String.class, Object[].class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	WelnovanConfiguration getWelnovanData(String welnovanId) throws Exception
	{
		BlkiLog.debug("getWelnovanData: " + welnovanId);
		try {
			return (WelnovanConfiguration) new TimeoutRequest(
					this,
					"doRequest",
					new Object[]{ACTION_GETBLUKIIDATA, new Object[]{welnovanId}},
					new Class[]{String.class, Object[].class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	List<WelnovanConfiguration> getConfigData(long timeStamp, boolean onlyStatus, List<String> welnovanIds) throws Exception
	{
		BlkiLog.debug("getConfigData: timeStamp=" + timeStamp);
		try {
			// The inner array boxes timeStamp and onlyStatus to Long and Boolean, matching the
			// casts in doRequest's ACTION_GETCONFIGDATA case.
			return (List<WelnovanConfiguration>) new TimeoutRequest(
					this,
					"doRequest",
					new Object[]{ACTION_GETCONFIGDATA, new Object[]{timeStamp, onlyStatus, welnovanIds}},
					new Class[]{String.class, Object[].class})
					.run();

		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	
	FirmwareDownloadData getFirmwareDownloadData(String firmwareId, String version) throws Exception {
		// This call bypasses doRequest and TimeoutRequest, so a 401 or 400 reaches the caller as
		// GoogleJsonResponseException, with no token reset or retry.
		AbstractGoogleClientRequest request = firmwares().downloadurl(firmwareId, version);
		HttpHeaders header = request.getRequestHeaders();
		header.setAuthorization("Bearer " + authClientApi.getToken());
		return (FirmwareDownloadData) request.execute();
	}

	// </editor-fold>
	
	@Override
	protected void onChangedServerEnvironment()
	{
		super.onChangedServerEnvironment();
		// Both clients are cleared together, so the next getConfigEndpoint or firmwares call
		// rebuilds them against the new base URL.
		configEndpoint = null;
		mFirmwaresController = null;
	}
	
	Map<String, String> setConfigData(List<WelnovanConfiguration> configData) throws Exception
	{
		BlkiLog.debug("setConfigData");
		try {
			return (Map<String, String>) new TimeoutRequest(
					this,
					"doRequest",
					new Object[]{ACTION_SETCONFIGDATA, new Object[]{configData}},
					new Class[]{String.class, Object[].class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// <editor-fold defaultstate="collapsed" desc="constructor">
	ConfigClientApi(Context context, AuthClientApi authClientApi) throws UnauthorizedException
	{
		super(context);
		// The auth object is checked for token authentication before it is stored, and the
		// constructor declares UnauthorizedException for a failed check.
		checkTokenAuth(authClientApi);
		this.authClientApi = authClientApi;
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="actions">
	private static final String ACTION_ASSIGNBLUKIIS = "ACTION_ASSIGNBLUKIIS";
	private static final String ACTION_GETBLUKIIDATA = "ACTION_GETBLUKIIDATA";
	private static final String ACTION_GETCONFIGDATA = "ACTION_GETCONFIGDATA";
	private static final String ACTION_SETCONFIGDATA = "ACTION_SETCONFIGDATA";
	// </editor-fold>
}
