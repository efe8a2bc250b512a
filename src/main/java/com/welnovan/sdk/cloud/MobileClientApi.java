/*
 * Calls the mobile client endpoints of a generated Google API client to fetch welnovan infos and
 * info bundles and to report info points and usage statistics. Each public method passes the name
 * of its matching Request method, its arguments and their parameter classes to TimeoutRequest,
 * which calls that package-private method by name. That method builds the request model, sets a
 * Bearer header from authClientApi.getApiKey() and executes it. Device and application ids are
 * read once at construction, and the generated client is built lazily and dropped when the server
 * environment changes. Every request method maps HTTP 401 to UnauthorizedException and 400 to
 * BadRequestException.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;

import com.appspot.welnovan_info_app_dev.mobileclient.Mobileclient;
import com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfoCollection;
import com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanRequestInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.GetBlukiisInfoData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.GetInfoBundlesData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundle;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleCollection;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleRequestInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoPointV2;
import com.appspot.welnovan_info_app_dev.mobileclient.model.OutputInfoV2;
import com.appspot.welnovan_info_app_dev.mobileclient.model.ReportInfoPointData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.ReportInfoStatisticData;
import com.welnovan.sdk.info.InfoData;
import com.welnovan.sdk.info.InfoOutputData;
import com.welnovan.sdk.info.OutputType;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.HttpHeaders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MobileClientApi extends ClientApiBase
{
	// <editor-fold defaultstate="collapsed" desc="private members">
	private final AuthClientApi authClientApi;
	/**
	 * Read once in the constructor and sent with the welnovan info and statistic requests.
	 */
	private final String deviceId;
	/**
	 * Sent as the application id in every request model built in this class.
	 */
	private final String applicationId;
	/**
	 * Generated endpoints client; null until first use and again after a server environment
	 * change.
	 */
	private Mobileclient.MobileClientApi api;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="private functions">
	private Mobileclient.MobileClientApi getMobileClientApi()
	{
		// Building on demand means a client cleared by onChangedServerEnvironment is recreated
		// with the current base URL on the next call.
		if (api == null) {
			initMobileClient();
		}
		return api;
	}

	private void initMobileClient()
	{
		BlkiLog.debug("initMobileClient server=" + getApiBaseUrl());
		// A null request initializer is passed, so authentication comes only from the
		// Authorization header each request method sets with the API key.
		Mobileclient.Builder builder = new Mobileclient.Builder(getHttpTransport(), getJsonFactory(), null)
				.setApplicationName(getUserAgent())
				.setRootUrl(getApiBaseUrl());
		Mobileclient mobileclient = builder.build();
		api = mobileclient.mobileClientApi();
	}
	
	/**
	 * Rejects items the SDK cannot turn into InfoData: the item needs a non-empty id, an info
	 * point with at least one welnovan and one output info, and each output must have a type that is
	 * a valid OutputType constant and a non-null URL.
	 */
	private boolean validateWelnovanInfo(WelnovanInfo welnovanInfo) {
		if (welnovanInfo.getId() == null || welnovanInfo.getId().isEmpty()) {
			BlkiLog.error("validateWelnovanInfo: welnovanInfo.id missing");
			return false;
		}
		InfoPointV2 infoPoint = welnovanInfo.getInfoPoint();
		if (infoPoint == null) {
			BlkiLog.error("validateWelnovanInfo: infopoint missing");
			return false;
		}
		if (infoPoint.getBlukiis() == null || infoPoint.getBlukiis().isEmpty()) {
			BlkiLog.error("validateWelnovanInfo: infopoint.blukiis missing");
			return false;
		}
		if (infoPoint.getOutputInfos() == null || infoPoint.getOutputInfos().isEmpty()) {
			BlkiLog.error("validateWelnovanInfo: infopoint.outputInfos missing");
			return false;
		}
		// Every output must pass, and the first bad entry rejects the whole item.
		for(String key : infoPoint.getOutputInfos().keySet()) {
			OutputInfoV2 outputInfo = infoPoint.getOutputInfos().get(key);
			try {
				String outputType;
				// A null entry in the map makes getType throw inside this try, so it is reported
				// as an invalid type and rejects the item.
				outputType = outputInfo.getType();
				if (outputType == null) {
					BlkiLog.error("validateWelnovanInfo: outputInfo.type missing");
					return false;
				}
				// Called only for its check: valueOf throws IllegalArgumentException when the
				// string matches no OutputType constant exactly, so a lower-case spelling of an
				// existing constant still fails.
				OutputType.valueOf(outputType);
			}
			catch (Exception e) {
				BlkiLog.error("validateWelnovanInfo: outputInfo.type invalid");
				return false;
			}
			if (outputInfo.getUrl() == null) {
				BlkiLog.error("validateWelnovanInfo: outputInfo.url missing");
				return false;
			}
		}
		
		return true;
	}
	
	

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="public members">
	List<WelnovanInfo> getWelnovanInfos(List<String> welnovanIdList) throws Exception
	{
		BlkiLog.verbose("getWelnovanInfos");
		try
		{
			// The method name and Class array must match getWelnovanInfosRequest and its erased
			// List parameter; the catch rethrows unchanged.
			return new TimeoutRequest<List<WelnovanInfo>>(
					this,
					"getWelnovanInfosRequest",
					new Object[] {welnovanIdList},
					new Class[]{List.class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	List<WelnovanInfo> getWelnovanInfosRequest(List<String> welnovanIdList) throws Exception
	{
		// Sends one WelnovanRequestInfo per id with the device and application ids, then keeps
		// only returned items that pass validateWelnovanInfo. The result is never null: a missing
		// or empty response gives an empty list, and three returned items of which one lacks an id
		// give two. A null id list fails at the logging line below with NullPointerException,
		// which is logged and rethrown.
		List<WelnovanInfo> welnovanInfo = new ArrayList<>();
		try
		{
			BlkiLog.debug("getWelnovanInfosRequest.applicationId=" + applicationId);
			BlkiLog.debug("getWelnovanInfosRequest.List=" + welnovanIdList.toString());

			GetBlukiisInfoData getBlukiisInfoData = new GetBlukiisInfoData();
			getBlukiisInfoData.setDeviceId(deviceId);
			getBlukiisInfoData.setApplicationId(applicationId);

			List<WelnovanRequestInfo> blukiis = new ArrayList<>();
			for (final String s : welnovanIdList)
			{
				WelnovanRequestInfo requestInfo = new WelnovanRequestInfo();
				requestInfo.setId(s);
				blukiis.add(requestInfo);
			}
			getBlukiisInfoData.setBlukiis(blukiis);

			AbstractGoogleClientRequest request = getMobileClientApi().getBlukiisInfoV2(getBlukiisInfoData);
			HttpHeaders header = request.getRequestHeaders();
			// These calls authenticate with the API key from authClientApi, not the user token
			// used by the config calls, and a 401 is not retried.
			header.setAuthorization("Bearer " + authClientApi.getApiKey());

			WelnovanInfoCollection response = (WelnovanInfoCollection) request.execute();
			if (response != null && response.getItems() != null && !response.getItems().isEmpty())
			{
				for (WelnovanInfo item : response.getItems())
				{
					if (validateWelnovanInfo(item))
						welnovanInfo.add(item);
				}
			}
			else
			{
				BlkiLog.debug("getWelnovanInfosRequest: No Output Info for infoPointIdList found");
			}

			return welnovanInfo;
		}
		catch (GoogleJsonResponseException e)
		{
			// No token reset happens here: a 401 becomes UnauthorizedException, a 400 passes the
			// server's detail message into BadRequestException, and other statuses are rethrown as
			// they are.
			if (e.getStatusCode() == 401)
			{
				BlkiLog.warn("getWelnovanInfosRequest.error: Unauthorized");
				throw new UnauthorizedException();
			}
			else if (e.getStatusCode() == 400)
			{
				BlkiLog.warn("getWelnovanInfosRequest.error: BadRequest: " + e.getMessage());
				throw new BadRequestException(e.getDetails().getMessage());
			}
			else
			{
				BlkiLog.error("getWelnovanInfosRequest.responseError: " + e.getMessage());
				throw e;
			}
		}
		catch (Exception e)
		{
			// Other failures are logged and rethrown; exceptions thrown from the handler above do
			// not pass through this block.
			BlkiLog.error("getWelnovanInfosRequest.Error: " + e);
			throw e;
		}
	}

	List<InfoBundle> getInfoBundles(List<InfoBundleRequestInfo> infoBundleIdList) throws Exception
	{
		BlkiLog.verbose("getInfoBundles");
		try
		{
			return new TimeoutRequest<List<InfoBundle>>(
					this,
					"getInfoBundlesRequest",
					new Object[] {infoBundleIdList},
					new Class[]{List.class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	List<InfoBundle> getInfoBundlesRequest(List<InfoBundleRequestInfo> infoBundleIdList) throws Exception
	{
		// The request list is forwarded unchanged with the application id, and the server's item
		// list is returned as it is, or an empty list when the response, its items or the item
		// list itself is missing or empty.
		List<InfoBundle> infoBundles = new ArrayList<>();
		try
		{
			BlkiLog.debug("getInfoBundlesRequest.List=" + infoBundleIdList.toString());

			GetInfoBundlesData getInfoBundlesData = new GetInfoBundlesData();
			getInfoBundlesData.setApplicationId(applicationId);
			getInfoBundlesData.setInfoBundles(infoBundleIdList);

			AbstractGoogleClientRequest request = getMobileClientApi().getInfoBundles(getInfoBundlesData);
			HttpHeaders header = request.getRequestHeaders();
			header.setAuthorization("Bearer " + authClientApi.getApiKey());

			InfoBundleCollection response = (InfoBundleCollection) request.execute();
			if (response != null && response.getItems() != null && !response.getItems().isEmpty())
			{
				infoBundles = response.getItems();
			}
			else
			{
				BlkiLog.debug("getInfoBundlesRequest: No InfoBundles found");
			}

			return infoBundles;
		}
		catch (GoogleJsonResponseException e)
		{
			if (e.getStatusCode() == 401)
			{
				BlkiLog.warn("getInfoBundlesRequest.error: Unauthorized");
				throw new UnauthorizedException();
			}
			else if (e.getStatusCode() == 400)
			{
				BlkiLog.warn("getInfoBundlesRequest.error: BadRequest: " + e.getMessage());
				throw new BadRequestException(e.getDetails().getMessage());
			}
			else
			{
				BlkiLog.error("getInfoBundlesRequest.responseError: " + e.getMessage());
				throw e;
			}
		}
		catch (Exception e)
		{
			BlkiLog.error("getInfoBundlesRequest.Error: " + e);
			throw e;
		}
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="constructor">
	MobileClientApi(Context context, AuthClientApi authClientApi) throws UnauthorizedException
	{
		super(context);
		checkApiKeyAuth(authClientApi);
		this.authClientApi = authClientApi;
		// Both ids stay fixed for this object's lifetime; a server environment change clears only
		// the client.
		deviceId = Util.getDeviceId(context);
		applicationId = Util.getApplicationId(context);
	}
	// </editor-fold>

	@Override
	protected void onChangedServerEnvironment()
	{
		super.onChangedServerEnvironment();
		// Clearing the client makes the next getMobileClientApi call rebuild it against the new
		// base URL.
		api = null;
	}
	
	void reportInfoPoint(final InfoData infoPoint, final String infoLanguageCode, final String senderName, final String senderEmail, final String messageText) throws Exception
	{
		BlkiLog.verbose("reportInfoPoint");
		try
		{
			// The Void type argument and discarded result mean the call matters only for its
			// effect and the exceptions it raises.
			new TimeoutRequest<Void>(
					this,
					"reportInfoPointRequest",
					new Object[] {infoPoint, infoLanguageCode, senderName, senderEmail, messageText},
					new Class[] {InfoData.class, String.class, String.class, String.class, String.class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	void reportInfoPointRequest(InfoData infoPoint, String infoLanguageCode, String senderName, String senderEmail, String messageText) throws Exception
	{
		try
		{
			// Sender name, e-mail, message text and info point are required; a null one raises
			// NullPointerException, which the generic catch logs and rethrows. infoLanguageCode is
			// not checked here and is used only as a map key below.
			if (senderName == null || senderEmail == null || messageText == null || infoPoint == null)
			{
				throw new NullPointerException();
			}

			ReportInfoPointData reportInfoPointData = new ReportInfoPointData();

			reportInfoPointData.setApplicationId(applicationId);
			reportInfoPointData.setSenderName(senderName);
			reportInfoPointData.setSenderEmail(senderEmail);
			// Occurrences of the platform line separator become HTML breaks: with separator "\n",
			// the text "Hi\nthere" becomes "Hi<br/>there".
			String messageTextWithBreaks = messageText.replace(System.getProperty("line.separator"), "<br/>");
			reportInfoPointData.setMessageText(messageTextWithBreaks);

			// The provider id and timestamp are read by reflection through Util.invokeMethod and
			// cast to Long, so the value returned for each getter must be a Long.
			reportInfoPointData.setInfoProviderId((Long) Util.invokeMethod(infoPoint, "getInfoProviderId"));
			// The info point id sent is the string form of the whole welnovan list, not a single id.
			reportInfoPointData.setInfoPointId(infoPoint.getWelnovanList().toString());
			reportInfoPointData.setInfoPointName(infoPoint.getName());
			reportInfoPointData.setOutputInfoLanguageCode(infoLanguageCode);
			// The output data for the requested language supplies every output field; with no
			// entry for that code the report fails with BadRequestException before any request is
			// sent.
			InfoOutputData outData = infoPoint.getOutputDataList().get(infoLanguageCode);
			if (outData == null)
				throw new BadRequestException("no output data for language found");

			reportInfoPointData.setInfoPointPreviewUrl(outData.getPreviewUrl());
			reportInfoPointData.setOutputInfoUrl(outData.getUrl());
			reportInfoPointData.setOutputInfoType(outData.getOutputType().toString());
			reportInfoPointData.setOutputInfoTitle(outData.getTitle());
			reportInfoPointData.setOutputInfoAudioFileUrl(outData.getUrlExtra());
			reportInfoPointData.setOutputInfoTextToSpeech(outData.getPlainTextExtra());

			reportInfoPointData.setTimeStamp((Long) Util.invokeMethod(infoPoint, "getTimeStamp"));

			AbstractGoogleClientRequest request = getMobileClientApi().reportInfoPointV2(reportInfoPointData);
			HttpHeaders header = request.getRequestHeaders();
			header.setAuthorization("Bearer " + authClientApi.getApiKey());

			// The response body is ignored, and success means only that no exception was thrown.
			request.execute();
		}
		catch (GoogleJsonResponseException e)
		{
			if (e.getStatusCode() == 401)
			{
				BlkiLog.warn("reportInfoPointRequest.error: Unauthorized");
				throw new UnauthorizedException();
			}
			else if (e.getStatusCode() == 400)
			{
				BlkiLog.warn("reportInfoPointRequest.error: BadRequest: " + e.getMessage());
				throw new BadRequestException(e.getDetails().getMessage());
			}
			else
			{
				BlkiLog.error("reportInfoPointRequest.responseError: " + e.getMessage());
				throw e;
			}
		}
		catch (Exception e)
		{
			BlkiLog.error("reportInfoPointRequest.Error: " + e);
			throw e;
		}
	}

	void reportInfoStatistic(final String welnovanId, final long timeStamp, final int type) throws Exception
	{
		BlkiLog.verbose("reportInfoStatistic");
		try
		{
			// The Class array uses long.class and int.class to match the primitive parameters of
			// reportInfoStatisticRequest, while the Object array carries the boxed values.
			new TimeoutRequest<Void>(
					this,
					"reportInfoStatisticRequest",
					new Object[] {welnovanId, timeStamp, type},
					new Class[] {String.class, long.class, int.class})
					.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	void reportInfoStatisticRequest(String welnovanId, long timeStamp, int type) throws Exception
	{
		try
		{
			BlkiLog.debug("reportInfoStatisticRequest.welnovanId=" + welnovanId);
			// timeStamp is read as epoch milliseconds here, which is what Date(long) expects.
			BlkiLog.debug("reportInfoStatisticRequest.timeStamp=" + new Date(timeStamp).toString());
			ReportInfoStatisticData reportInfoStatisticData = new ReportInfoStatisticData();
			reportInfoStatisticData.setApplicationId(applicationId);
			reportInfoStatisticData.setWelnovanId(welnovanId);
			reportInfoStatisticData.setDeviceId(deviceId);
			reportInfoStatisticData.setType(type);
			reportInfoStatisticData.setTimeStamp(timeStamp);
			AbstractGoogleClientRequest request = getMobileClientApi().reportInfoStatistic(reportInfoStatisticData);
			HttpHeaders header = request.getRequestHeaders();
			header.setAuthorization("Bearer " + authClientApi.getApiKey());

			// As in reportInfoPointRequest, the response is discarded and only exceptions signal
			// failure.
			request.execute();
		}
		catch (GoogleJsonResponseException e)
		{
			if (e.getStatusCode() == 401)
			{
				BlkiLog.warn("reportInfoStatisticRequest.error: Unauthorized");
				throw new UnauthorizedException();
			}
			else if (e.getStatusCode() == 400)
			{
				BlkiLog.warn("reportInfoStatisticRequest.error: BadRequest: " + e.getMessage());
				throw new BadRequestException(e.getDetails().getMessage());
			}
			else
			{
				BlkiLog.error("reportInfoStatisticRequest.responseError: " + e.getMessage());
				throw e;
			}
		}
		catch (Exception e)
		{
			BlkiLog.error("reportInfoStatisticRequest.Error: " + e);
			throw e;
		}
	}

}
