/*
 * Resolves info bundles and info data for lists of string ids by reading a local cache database
 * first and then asking the cloud object, through reflective calls, only for the ids the cache did
 * not know. Replies and ids the cloud left unanswered are written back to the cache. The public
 * entry points run the work on AsyncTask's thread pool and report to a listener when it finishes.
 * Both resolve paths share the isResolving flag: a caller waits in 100 ms steps until
 * tryStartResolving claims it, and the task clears it when its background work ends or it is
 * cancelled. Statistic and violation reports do not use that flag and each forward one cloud call.
 */
package com.welnovan.sdk.info;

import android.content.Context;
import android.os.AsyncTask;

import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundle;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleItem;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleRequestInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoPointV2;
import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolve data by contacting backend application or resolve data from database
 *
 * @exclude
 *
 */
class BackendResolver {

    /**
     * Cloud client taken from the controller singleton at construction; every backend call goes to
     * it by method name through Util.invokeMethod.
     */
    private final WelnovanCloud mWelnovanCloud;
    private final InfoCacheDataBase mCacheDataBase;
    /**
     * True while a bundle or info-data resolve holds the single slot; volatile so the tasks can
     * clear it from a worker thread without taking the lock.
     */
    private volatile boolean isResolving = false;

    /**
     * Claims the slot atomically: synchronized so two callers cannot both see false and both
     * start; returns false while a resolve is still marked running.
     */
    private synchronized boolean tryStartResolving() {
        if (isResolving) return false;
        isResolving = true;
        return true;
    }
    
    /**
     * Create a new instance
     *
     * @param context
     *            of the application
     */
    BackendResolver(Context context) {
        mWelnovanCloud = WelnovanController.getInstance().getCloud();
        // The cache database is owned by this resolver and shared by every task it starts.
        mCacheDataBase = new InfoCacheDataBase(context);
    }

    /**
     * Reads the cause of the given throwable and maps it through the static "from" method of
     * WelnovanCloudError. Any failure of that mapping is printed and SERVER_ERROR is returned
     * instead.
     */
    private static WelnovanCloudError errorOfException(Throwable error) {
    	WelnovanCloudError welnovanError = null;
        try {
            // Only the cause is mapped, so callers pass the exception that wraps the real failure;
            // if the mapping yields null or throws, the result is SERVER_ERROR.
            Throwable err = error.getCause();
        	welnovanError = (WelnovanCloudError) Util.invokeMethod(WelnovanCloudError.class, "from", err, Throwable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return welnovanError != null ? welnovanError : WelnovanCloudError.SERVER_ERROR;
    }

    /**
     * Fills resolved with bundles from the cache or the cloud and returns true when no cloud
     * result was used, because every id was cached or the request threw. Example: for ids [a, b,
     * c], where the cache holds a with a name and b with a null name, a is added, b counts as
     * known-unresolved and is not requested, and only c goes to the cloud. A null cloud reply
     * returns false and writes nothing back.
     */
    private boolean resolveInfoBundles(List<String> unresolved, List<InfoBundleData> resolved) {
    	
    	BlkiLog.debug("resolveInfoBundles: count=" + unresolved.size());
    	
    	// clean old bundles
    	mCacheDataBase.cleanCache();

        // check database first
        List<String> toResolve = new ArrayList<>(unresolved);
        // Reads with the caller's full id list; toResolve is a separate copy, so the caller's list
        // is not modified here.
        List<InfoBundleData> cachedBundles = mCacheDataBase.getInfoBundleDataList(unresolved);
        for (InfoBundleData infoBundles : cachedBundles) {
            if (infoBundles.getName() != null) {
                resolved.add(infoBundles);
                BlkiLog.debug("resolveInfoBundles: cached resolved: " + infoBundles.getId());
            } else {
                BlkiLog.debug("resolveInfoBundles: cached unresolved: " + infoBundles.getId());
            }
            // Every cached row leaves toResolve whether it has a name or not, so a stored
            // unresolved entry keeps that id out of the cloud request.
            toResolve.remove(infoBundles.getId());
        }

        boolean cachedValuesOnly = toResolve.isEmpty();
                
        // resolve remaining items by manager
        try {
            if (!cachedValuesOnly) {
            	
            	BlkiLog.debug("resolveInfoBundles: requested=" + toResolve.size() + ", elements=" + toResolve);
            	
                List<InfoBundleRequestInfo> bundleIds = new ArrayList<>();
                // String ids go to the cloud call as request infos through decodeId. The replies are
                // mapped back with encodeId so they can be matched against toResolve.
                for (String id : toResolve) bundleIds.add(mCacheDataBase.decodeId(id));
                
                List<InfoBundle> response = null;
                // The reply is cast unchecked to a list of InfoBundle; any exception from the
                // reflective call lands in the catch below and marks the result as cached only.
                response = (List<InfoBundle>) Util.invokeMethod(mWelnovanCloud, "getInfoBundles", bundleIds, List.class);
                if (response != null) {
                	
                    BlkiLog.debug("resolveInfoBundles: resolved=" + response.size());

                    if (!response.isEmpty()) {
                    	List<String> resolvedListOfIds = new ArrayList<>();
                        for (InfoBundle resolvedBundle : response) {
                            mCacheDataBase.setBundle(resolvedBundle);
                            // Each returned bundle is stored, and its id is re-encoded from
                            // provider id and bundle id into the same string form the callers use,
                            // so removeAll below can match it.
                            resolvedListOfIds.add(mCacheDataBase.encodeId(resolvedBundle.getInfoProviderId(), resolvedBundle.getId()));
                            BlkiLog.verbose("resolveInfoBundles: resolved.id=" + resolvedBundle.getId());
                        }
                        // Results are read back from the cache rather than converted directly, so
                        // the caller gets the same InfoBundleData form as for cached hits.
                        resolved.addAll(mCacheDataBase.getInfoBundleDataList(resolvedListOfIds));
                        toResolve.removeAll(resolvedListOfIds);
                    }
                    
                    BlkiLog.debug("resolveInfoBundles: unresolved bundles=" + toResolve);
                    // Ids still left after the reply are handed to the cache as unresolved, all of
                    // them when the reply is empty.
                    mCacheDataBase.setUnresolvedBundleIds(toResolve);
                    
                }
            } else {
            	BlkiLog.debug("resolveInfoBundles: all bundles are cached");
            }
            
        } catch (Exception e) {
        	BlkiLog.info("resolveInfoData: request to manager failed, resolve cached data only");
            // A failed request downgrades the result to cached values only; anything already added
            // to resolved stays.
            cachedValuesOnly = true;
        }

        BlkiLog.debug("resolveInfoBundles: result count=" + resolved.size());

        return cachedValuesOnly;
    }

    /**
     * Same cache-then-cloud scheme as resolveInfoBundles, keyed by welnovan ids, where one cached
     * InfoData can cover several ids through its welnovan list. Returns true when everything came
     * from the cache or the cloud request threw; a null reply returns false.
     */
    private boolean resolveInfoData(List<String> unresolved, List<InfoData> resolved) {
        BlkiLog.debug("resolveInfoData: blukiis=" + unresolved);

        // clean old infodata
        mCacheDataBase.cleanCache();

        // check db for resolved entries
        List<String> toResolve = new ArrayList<>(unresolved);
        List<InfoData> cache = mCacheDataBase.getInfoDataList(unresolved);
        for (InfoData data : cache) {
            // A cached entry with a null id is not returned but still removes its ids from
            // toResolve. Example: for ids [x, y] and a cached entry with id null and list [y],
            // nothing is added and only x is requested.
            if (data.getId() != null) {
                resolved.add(data);
            }
            toResolve.removeAll(data.getWelnovanList());
        }
        
        boolean cachedValuesOnly = toResolve.isEmpty();

        // resolve remaining items by manager
        try {
            if (!cachedValuesOnly) {
                BlkiLog.debug("resolveInfoData: request " + toResolve.size() + " elements");

                List<com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfo> response = null;
                response = (List<com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfo>) Util.invokeMethod(mWelnovanCloud, "getWelnovanInfos", toResolve, List.class);
                if (response != null) {
                    BlkiLog.debug("resolveInfoData: resolved=" + response.size());

                    if (!response.isEmpty()) {
                    	List<String> bundleIds = new ArrayList<String>();
                        for (com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfo resolvedInfo : response) {
                            InfoPointV2 infoPoint = resolvedInfo.getInfoPoint();

                            // debug infopoint
                            List<InfoBundleItem> bundleItems = infoPoint.getInfoBundleItems();
                            // Logging only; a null item list is reported as zero bundles.
                            if (bundleItems == null) {
                                BlkiLog.verbose("resolveInfoData: infopoint=" + infoPoint.getId() + " is master of 0 bundles");
                            } else {
                            				BlkiLog.verbose("resolveInfoData: infopoint=" + infoPoint.getId() + " is master of " + bundleItems.size() + " bundles");
                            				for (InfoBundleItem bundle : bundleItems) BlkiLog.verbose("resolveInfoData: infopoint=" + infoPoint.getId() + " is master of bundle=" + bundle.getId());
                            }

                            // The info point is stored in the cache; the list for the caller is
                            // read back from the cache below by the reply ids.
                            mCacheDataBase.setInfoPoint(infoPoint);
                            // Despite the name, this collects the ids of the resolved WelnovanInfo
                            // objects, which are then read back from the cache and removed from
                            // toResolve.
                            bundleIds.add(resolvedInfo.getId());
                        }
                        
                        List<InfoData> cachedInfoDataList = mCacheDataBase.getInfoDataList(bundleIds);

                        // add resolved to collection
                        resolved.addAll(cachedInfoDataList);
                        
                        // Ids the reply covered are dropped; what remains is stored as unresolved
                        // in the next step.
                        toResolve.removeAll(bundleIds);
                    }
                    BlkiLog.debug("resolveInfoData: unresolved blukiis=" + toResolve);
                    
                    // add unresolved entries
                    mCacheDataBase.setUnresolvedWelnovanIds(toResolve);
                }
            } else {
                BlkiLog.debug("resolveInfoData: all blukiis are cached");
            }
        } catch (Exception e) {
            BlkiLog.info("resolveInfoData: request to manager failed, resolve cached data only");
            cachedValuesOnly = true;
        }
        
        return cachedValuesOnly;
    }

    /**
     * Rejects an empty id list, waits until no other resolve holds the slot, then runs the bundle
     * resolve on AsyncTask's thread pool; the listener is called later from onPostExecute. The
     * wait blocks the calling thread in 100 ms sleeps.
     */
    void getInfoBundles(List<String> unresolved, WelnovanInfo.OnGetInfoBundlesListener listener) {
    	
    	BlkiLog.debug("getInfoBundles");
    	
    	// Throws before the slot is claimed, so an empty request leaves isResolving untouched.
    	if (unresolved.isEmpty()) throw new IllegalArgumentException("infoBundleIds must not be empty");
    	
    	// delay execution while the last execution is still running.
    	while (!tryStartResolving()) {
    		// If the sleep is interrupted, the listener gets SERVER_ERROR and no task starts; the
    		// slot was not claimed on this path.
    		try {
    			BlkiLog.warn("getInfoBundles: last resolve is still running");
    			Thread.sleep(100);
    		} catch (Exception e) {
    			BlkiLog.error("getInfoBundles: last resolve is still running");
    			listener.onError(WelnovanCloudError.SERVER_ERROR);
    			return;
    		}
    	}
    	
    	// The slot is now held by this request and is released by the task, not here.
    	new GetInfoBundlesTask(this, unresolved, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	
    }

    /**
     * Get the information data items for the DiscoveryList to pass to the
     * callback
     */
    public void getInfoData(List<String> unresolved, WelnovanInfo.OnGetInfoDataListener listener) {
        BlkiLog.debug("getInfoData");
        
        if (unresolved.isEmpty()) throw new IllegalArgumentException("welnovanIds must not be empty");
        
    	// Random number used only to tag this caller's wait log lines, so waits from several
    	// threads can be told apart.
    	int lockId = new SecureRandom().nextInt();
        
    	// delay execution while the last execution is still running.
    	while (!tryStartResolving()) {
    		try {
    			BlkiLog.warn("getInfoData: last resolve is still running: id=" + lockId);
    			Thread.sleep(100);
    		} catch (Exception e) {
    			BlkiLog.error("getInfoData: last resolve is still running: id=" + lockId);
    			listener.onError(WelnovanCloudError.SERVER_ERROR);
    			return;
    		}
    	}
    	
    	// As in getInfoBundles, the task started here releases the slot.
    	new GetInfoDataTask(this, unresolved, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	
    }
    
    int getInfoDataCacheTimeout() {
        return mCacheDataBase.getInfoDataCacheTimeout();
    }

	void reportStatistic(String welnovanId, long timeStamp, int reportType, WelnovanInfo.OnReportListener listener) {
        BlkiLog.debug("reportStatistic");
        // Reports do not take the resolving slot, so they may run alongside a resolve.
        new ReportStatisticTask(this, mWelnovanCloud, welnovanId, timeStamp, reportType, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void reportViolation(InfoData infoData, String language, String senderName, String senderEmail, String messageText, WelnovanInfo.OnReportListener listener) {
        BlkiLog.debug("reportViolation");
        new ReportViolationTask(this, mWelnovanCloud, infoData, language, senderName, senderEmail, messageText, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    void setInfoDataCacheTimeout(int timeout) {
        mCacheDataBase.setInfoDataCacheTimeout(timeout);
    }

    /**
     * Runs resolveInfoData off the main thread and hands the collected list and cache flag to the
     * listener in onPostExecute. It holds the resolver weakly; if the resolver has been collected,
     * doInBackground returns null and the listener receives an empty list with the flag false.
     */
    private static class GetInfoDataTask extends AsyncTask<String, Void, WelnovanCloudError> {

    	List<InfoData> mInfoDataList = new ArrayList<>();
    	List<String> mBlukiisIds;
        boolean mCachedValuesOnly = false;
        private WeakReference<BackendResolver> ref;
        WelnovanInfo.OnGetInfoDataListener mListener;

        GetInfoDataTask(BackendResolver resolver, List<String> welnovanIds, WelnovanInfo.OnGetInfoDataListener listener) {
            super();
            ref = new WeakReference<>(resolver);
            mBlukiisIds = welnovanIds;
            mListener = listener;
        }
        
        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the listener is not
         * called; only the slot is released.
         */
        @Override
        protected void onCancelled() {
            // release the resolving flag so that waiting requests can continue
        	BackendResolver resolver = ref.get();
        	if (resolver != null) {
        		BlkiLog.error("Cancelling GetInfoDataTask");
        		resolver.isResolving = false;
        	}
        }
  
        @Override
        protected WelnovanCloudError doInBackground(String... params) {
        	
        	BackendResolver resolver = ref.get();
			if (resolver == null) return null;
			
            BlkiLog.debug("Starting GetInfoDataTask");
        	
            try {
                mCachedValuesOnly = resolver.resolveInfoData(mBlukiisIds, mInfoDataList);
            } catch (Exception error) {
                BlkiLog.error("GetInfoDataTask.error: " + error.getMessage());
                // Only exceptions escaping resolveInfoData arrive here, since it catches cloud
                // failures itself; they are mapped to a WelnovanCloudError for onError.
                return errorOfException(error);
            } finally {
                BlkiLog.debug("Finishing GetInfoDataTask");
                // Released on every exit, including errors, before onPostExecute runs, so a
                // waiting caller may start while this listener is still pending.
                resolver.isResolving = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    // Passes mCachedValuesOnly as the cache flag.
                    mListener.onGetInfoData(mInfoDataList, mCachedValuesOnly);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }
    
    /**
     * Same lifecycle as GetInfoDataTask, running resolveInfoBundles and calling the bundle
     * listener.
     */
    private static class GetInfoBundlesTask extends AsyncTask<String, Void, WelnovanCloudError> {

        List<InfoBundleData> mInfoBundleList = new ArrayList<>();
        List<String> mInfoBundleIds;
        WelnovanInfo.OnGetInfoBundlesListener mListener;
        boolean mCachedValuesOnly = false;
        private WeakReference<BackendResolver> ref;

        GetInfoBundlesTask(BackendResolver resolver, List<String> infoBundleIds, WelnovanInfo.OnGetInfoBundlesListener listener) {
            super();
            ref = new WeakReference<>(resolver);
            mInfoBundleIds = infoBundleIds;
            mListener = listener;
        }
        
        @Override
        protected void onCancelled() {
            // release the resolving flag so that waiting requests can continue
        	BackendResolver resolver = ref.get();
        	if (resolver != null) {
        		BlkiLog.error("Cancelling GetInfoBundlesTask");
        		resolver.isResolving = false;
        	}
        }
        
        @Override
        protected WelnovanCloudError doInBackground(String... params) {
        	
        	BackendResolver resolver = ref.get();
        	if (resolver == null) return null;
			
            BlkiLog.debug("Starting GetInfoBundlesTask");

            try {
                mCachedValuesOnly = resolver.resolveInfoBundles(mInfoBundleIds, mInfoBundleList);
            } catch (Exception error) {
                BlkiLog.error("GetInfoBundlesTask.error: " + error.getMessage());
                return errorOfException(error);
            } finally {
                BlkiLog.debug("Finishing GetInfoBundlesTask");
                // Cleared in finally so a failed bundle resolve does not keep later callers
                // waiting.
                resolver.isResolving = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    mListener.onGetInfoBundles(mInfoBundleList, mCachedValuesOnly);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }

    /**
     * Sends one statistic event to the cloud and reports success or a mapped error. The resolver
     * is held weakly only to skip the call when it is gone, in which case onReport is still
     * called.
     */
    private static class ReportStatisticTask extends AsyncTask<String, Void, WelnovanCloudError> {

        String mWelnovanId;
        long mTimeStamp;
        int mType;
        WelnovanInfo.OnReportListener mListener;
        WelnovanCloud mWelnovanCloud;
        private WeakReference<BackendResolver> ref;

        ReportStatisticTask(BackendResolver resolver, WelnovanCloud welnovanCloud, String welnovanId, long timeStamp, int type, WelnovanInfo.OnReportListener listener) {
            super();
            ref = new WeakReference<>(resolver);
        	mWelnovanCloud = welnovanCloud;
            mWelnovanId = welnovanId;
            mTimeStamp = timeStamp;
            mType = type;
            mListener = listener;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
        	
        	BackendResolver resolver = ref.get();
			if (resolver == null) return null;
			
            BlkiLog.debug("Starting ReportStatisticTask");
            
            try {
                // execute report operation
                Util.invokeMethod(mWelnovanCloud, "reportInfoStatistic",
                		new Object[]{mWelnovanId,mTimeStamp,mType},
                		new Class[]{String.class,long.class,int.class});
            } catch (InvocationTargetException error) {
                BlkiLog.error("ReportStatisticTask.error: " + error.getTargetException().getMessage());
                // The wrapped exception is unwrapped first, and errorOfException then maps that
                // exception's cause.
                return errorOfException(error.getTargetException());
            } catch (Exception error) {
                BlkiLog.error("ReportStatisticTask.error: " + error.getMessage());
                // Other failures are mapped through their own cause.
                return errorOfException(error);
            } finally {
                BlkiLog.debug("Finishing ReportStatisticTask");
            }
            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    mListener.onReport();
                } else {
                    mListener.onError(error);
                }
            }
        }
    };

    /**
     * Same flow as ReportStatisticTask, but submits a violation report with the info data,
     * language and the sender's name, e-mail and message.
     */
    private static class ReportViolationTask extends AsyncTask<String, Void, WelnovanCloudError> {

        InfoData mInfoData;
        String mLanguage;
        String mSenderName;
		String mSenderEmail;
        String mMessageText;
        WelnovanInfo.OnReportListener mListener;
        WelnovanCloud mWelnovanCloud;
        private WeakReference<BackendResolver> ref;

        ReportViolationTask(BackendResolver resolver, WelnovanCloud welnovanCloud, InfoData infoData, String language, String senderName, String senderEmail, String messageText, WelnovanInfo.OnReportListener listener) {
            super();
            ref = new WeakReference<>(resolver);
        	mWelnovanCloud = welnovanCloud;
            mInfoData = infoData;
            mLanguage = language;
            mSenderName = senderName;
            mSenderEmail = senderEmail;
            mMessageText = messageText;
            mListener = listener;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
        	
        	BackendResolver resolver = ref.get();
			if (resolver == null) return null;
			
            BlkiLog.debug("Starting ReportViolationTask");
            
            try {
                // execute report operation
                Util.invokeMethod(mWelnovanCloud, "reportInfoPoint",
                		new Object[]{mInfoData,mLanguage,mSenderName,mSenderEmail,mMessageText},
                		new Class[]{InfoData.class,String.class,String.class,String.class,String.class});
            } catch (InvocationTargetException error) {
                BlkiLog.error("ReportViolationTask.error: " + error.getTargetException().getMessage());
                // Unwrapped the same way as in ReportStatisticTask before mapping.
                return errorOfException(error.getTargetException());
            } catch (Exception error) {
                BlkiLog.error("ReportViolationTask.error: " + error.getMessage());
                return errorOfException(error);
            } finally {
                BlkiLog.debug("Finishing ReportViolationTask");
            }
            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    mListener.onReport();
                } else {
                    mListener.onError(error);
                }
            }
        }
    };
}
