/*
 * Sends one ad request to the ad server as a step of a load flow, then reports the outcome as a
 * flow completion or as a coded failure. execute reads the ad model, auto-load flag, session id,
 * bidding id and extra map from the shared FlowContext. It merges the config's customData into the
 * request parameters, builds an AdRequest with a response listener, tracks a load_request event,
 * stamps requestStartTime and runs the request. On success the listener stores the response in the
 * context and calls onRequestSuccess. On error it maps the network error reason to a
 * ComponentError code for onRequestFailed, and any throw while building the request fails with
 * code 20106.
 */
package com.vallania.sdk.flow.components;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AdIdStore;
import com.vallania.sdk.base.common.AppConfig;
import com.vallania.sdk.base.common.ErrorFormatter;
import com.vallania.sdk.base.common.authority.AuthorityManager;
import com.vallania.sdk.base.common.campaign.CampaignErrorMapper;
import com.vallania.sdk.base.common.executor.ExecutorHelper;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.base.common.setting.AdSettings;
import com.vallania.sdk.base.common.setting.LoadFlags;
import com.vallania.sdk.base.common.util.JsonUtils;
import com.vallania.sdk.base.network.AdNetworkError;
import com.vallania.sdk.base.network.AdRequest;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.AdResponseListener;
import com.vallania.sdk.base.network.MaticooBidHelper;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowModel;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告请求组件
 * <p>
 * 负责向广告服务器发送请求并处理响应
 *
 */
@SceneComponent(value = "ad_request", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class AdRequestComponent extends BaseComponent implements IComponent {

    /**
     * Shared between execute and the listener callbacks: it is set after trackRequestStart and
     * just before the request runs, and both request_success and request_failed subtract it from
     * the current elapsedRealtime to report their duration.
     */
    public long requestStartTime;

    @Override
    public final void execute(final FlowContext flowContext, final FlowCallback callback,
                              JSONObject adConfigJson) {

        try {
            VallaniaLog.logDuration(23);
            // The field is assigned before the null check, so a null config still overwrites
            // adConfig; the exception below is caught by the outer catch and ends as a 20106
            // failure.
            this.adConfig = adConfigJson;
            if (adConfigJson == null) {
                throw new IllegalStateException("ad config cannot be null");
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdRequestComponent] thread name-->" + Thread.currentThread().getName());

            AuthorityManager.getInstance();

            //获取配置数据
            final AdFlowModel adFlowModel = (AdFlowModel) flowContext.get("default_ad_model");
            // A missing default_ad_model makes this throw, and the outer Throwable catch turns
            // that into the same 20106 failure.
            final String adUnitId = adFlowModel.getAdUnitId();
            final AdFormat adFormat = AdFormat.fromValue(adFlowModel.adFormatType);

            VallaniaLog.logDuration(24);

            //获取param展示请求信息
            final HashMap<String, Object> requestParam = new HashMap<>();
            //判断是否自动加载
            boolean isPolling = false;
            // The auto-load flag is optional in the context and defaults to false, so polling is
            // sent as 1 only when the flag is present and true.
            if (flowContext.has("is_auto_load")) {
                isPolling = (boolean) flowContext.get("is_auto_load");
            }
            requestParam.put("polling", isPolling ? 1 : 0);
            // The order of puts decides which value wins: customData is merged after polling, so a
            // customData key "polling" replaces the 0/1 value, while sdk_request_id is put last
            // and overrides any customData key of that name.
            JSONObject requestParameters = adConfigJson.optJSONObject("requestParameters");
            if (requestParameters != null) {
                JSONObject customData = requestParameters.optJSONObject("customData");
                Map<String, Object> customDataMap = JsonUtils.toMap(customData);
                requestParam.putAll(customDataMap);
            }
            requestParam.put("sdk_request_id", flowContext.get("adSessionId"));

            // The extra map is taken out of the context once read, so later reads of the context
            // no longer find it; only this local reference carries it into the request and the
            // load_request event.
            final Map<String, Object> requestExtra = (Map<String, Object>) flowContext.get("extraMap");
            flowContext.remove("extraMap");
            VallaniaLog.logDuration(25);
            /*发送到广告服务端获取广告*/

            final AdRequest adRequest = new AdRequest(adFormat,
                    adUnitId, AppConfig.getInstance().getAppId(),
                    (String) flowContext.get("biddingRequestId"),
                    requestParam, requestExtra);

            VallaniaLog.logDuration(26);

            // The listener must be attached before execute is called below, since the request
            // reports its result only through it.
            adRequest.listener = new AdResponseListener() {
                @Override
                public final void onSuccess(AdResponse adResponse) {
                    VallaniaLog.logDuration(27);

                    // Track request success
                    TrackManager.getInstance().track(new TrackEvent(adResponse, flowContext, "request_success")
                            .put("response_status", "success")
                            .put("duration", SystemClock.elapsedRealtime() - requestStartTime));

                    try {
                        // Header bidding is marked 1 when a non-empty biddingRequestId is in the
                        // context and 0 otherwise; the polling flag is read again here because the
                        // response carries its own copy.
                        adResponse.setIsHB(TextUtils.isEmpty((CharSequence) flowContext.get("biddingRequestId")) ? 0 : 1);
                        boolean isPolling = false;
                        if (flowContext.has("is_auto_load")) {
                            isPolling = (boolean) flowContext.get("is_auto_load");
                        }
                        adResponse.setPolling(isPolling ? 1 : 0);
                        // Later flow steps read the response and its ad type from these context
                        // keys.
                        flowContext.put("adResponse", adResponse);
                        flowContext.put("adType", adResponse.getAdType());

                        // The ad id is saved only for requests that are not auto-loads.
                        if (!isPolling) {
                            AdIdStore.saveAdId(flowContext, adResponse.getId());
                        }
                        VallaniaLog.logDuration(28);
                        // A throw from the success handling is reported as failure 20106, while a
                        // throw in the bookkeeping above is only logged by the outer catch.
                        try {
                            VallaniaLog.logDuration(29);
                            AdRequestComponent.this.onRequestSuccess(flowContext, callback);
                        } catch (Exception e) {
                            AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20106, "handleAdSuccess error " + e.getMessage()), callback);
                        }

                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", ErrorFormatter.format("[AdRequestComponent] adlistener onSuccess callback failed :", e));
                    }

                }

                @Override
                public final void onErrorResponse(VolleyError error) {
                    VallaniaLog.logDuration(30);

                    // Track request failure
                    // The failure event is built up front. Its message and duration are added
                    // after the error is classified.
                    TrackEvent failedEvent = new TrackEvent(flowContext, "request_failed");
                    String errorMsg;
                    // This first classification only picks the error_msg for the request_failed
                    // event; the second switch below picks the error code passed to
                    // onRequestFailed, and the two do not match case for case.
                    try {
                        if (error instanceof AdNetworkError) {
                            AdNetworkError networkError = (AdNetworkError) error;
                            // Reasons 14 and 15 have no case here, so tracking falls to the
                            // default text while the failure gets code 20129 or 20130; for reason
                            // 1 the tracked text is the 20105 default message, but the failure
                            // carries the error's own message.
                            switch (CampaignErrorMapper.map(networkError.reason)) {
                                case 1:
                                    errorMsg = ComponentError.getDefaultMessage(20105);
                                    break;
                                case 2:
                                    errorMsg = ComponentError.getDefaultMessage(20107);
                                    break;
                                case 3:
                                    errorMsg = ComponentError.getDefaultMessage(20110);
                                    break;
                                case 5:
                                    errorMsg = ComponentError.getDefaultMessage(20115);
                                    break;
                                case 8:
                                    errorMsg = networkError.getMessage();
                                    break;
                                case 9:
                                    errorMsg = ComponentError.getDefaultMessage(20114);
                                    break;
                                case 10:
                                    errorMsg = ComponentError.getDefaultMessage(20125);
                                    break;
                                case 11:
                                    errorMsg = ComponentError.getDefaultMessage(20126);
                                    break;
                                case 12:
                                    errorMsg = ComponentError.getDefaultMessage(20127);
                                    break;
                                case 13:
                                    errorMsg = ComponentError.getDefaultMessage(20128);
                                    break;
                                case 16:
                                    errorMsg = ComponentError.getDefaultMessage(20131);
                                    break;
                                case 17:
                                    errorMsg = ComponentError.getDefaultMessage(20132);
                                    break;
                                default:
                                    // Unmapped reasons track the error's own message, or a fixed
                                    // fallback text when it is empty.
                                    errorMsg = TextUtils.isEmpty(error.getMessage()) ? "SDKNetworkError msg is null" : error.getMessage();
                                    break;
                            }
                        } else {
                            // Errors that are not AdNetworkError, including a null error, track
                            // their message or a fixed fallback text.
                            errorMsg = (error != null && !TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : "network error msg is null";
                        }
                    } catch (Exception e) {
                        // If classifying throws, the exception's message is tracked instead, so
                        // the failure event is still sent.
                        errorMsg = e.getMessage();
                    }
                    TrackManager.getInstance().track(failedEvent.put("error_msg", errorMsg)
                            .put("duration", SystemClock.elapsedRealtime() - requestStartTime));
                    // A second, separate lifecycle event marks the request_failed site whatever
                    // the reason.
                    TrackManager.getInstance().track(new TrackEvent(flowContext, "load_lifecycle").put("site", "request_failed"));

                    try {
                        if (error instanceof AdNetworkError) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdRequestComponent]  error :" + error.getMessage());

                            // Each mapped reason chooses the ComponentError code, and the message
                            // is the default one, the error's own text, or a fallback.
                            switch (CampaignErrorMapper.map(((AdNetworkError) error).reason)) {
                                case 1:
                                    // Code 20105 is the one onRequestFailed answers with
                                    // AdSettings.onNoFill, so only this reason updates the no-fill
                                    // setting.
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20105, TextUtils.isEmpty(error.getMessage()) ? "unknown_no_fill" : error.getMessage()), callback);
                                    break;
                                case 2:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20107), callback);
                                    break;
                                case 3:
                                    // Code 20110 is the one that makes onRequestFailed set
                                    // LoadFlags to true.
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20110), callback);
                                    break;
                                case 5:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20115, TextUtils.isEmpty(error.getMessage()) ? "parse ad response error" : error.getMessage()), callback);
                                    break;
                                case 8:
                                    // Unlike the other cases, this one uses createCustomMsg with
                                    // code 20104 and passes the error's message as given, without
                                    // a fallback.
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomMsg(20104, error.getMessage()), callback);
                                    break;
                                case 9:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20114), callback);
                                    break;
                                case 10:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20125), callback);
                                    break;
                                case 11:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20126), callback);
                                    break;
                                case 12:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20127), callback);
                                    break;
                                case 13:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20128), callback);
                                    break;
                                case 14:
                                    // For this reason the failure message is the executor status
                                    // from ExecutorHelper, not the network error text.
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20129, ExecutorHelper.getStatus()), callback);
                                    break;
                                case 15:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20130, error.getMessage()), callback);
                                    break;
                                case 16:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.create(20131), callback);
                                    break;
                                case 17:
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20132, error.getMessage()), callback);
                                    break;
                                default:
                                    // Unmapped reasons fail with 20108, using the error's message
                                    // or the fallback text when it is empty.
                                    AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20108, !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "SDKNetworkError msg is null"), callback);
                                    break;
                            }
                        } else {
                            // A null error is handled here because the instanceof test above is
                            // false for null.
                            AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20106, (error != null && !TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : "network error msg is null"), callback);
                        }
                        VallaniaLog.logDuration(31);
                    } catch (Exception e) {
                        // If reporting the failure throws, one more attempt is made with code
                        // 20106 and the exception message.
                        AdRequestComponent.this.onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20106, e.getMessage()), callback);
                    }

                }
            };
            // fromValue's result is compared by identity, so any format other than the four named
            // ones, null included, is labeled INTERSTITIAL.
            String adFormatStr;
            if (adFormat == AdFormat.BANNER) {
                adFormatStr = "BANNER";
            } else if (adFormat == AdFormat.NATIVE) {
                adFormatStr = "NATIVE";
            } else if (adFormat == AdFormat.REWARDED_VIDEO) {
                adFormatStr = "REWARDED_VIDEO";
            } else if (adFormat == AdFormat.SPLASH) {
                adFormatStr = "SPLASH";
            } else {
                adFormatStr = "INTERSTITIAL";
            }
            
            // Track request start
            trackRequestStart(flowContext, adRequest, adFormatStr, requestExtra);
            this.requestStartTime = SystemClock.elapsedRealtime();
            
            // When the network layer switches host, the new log host, its flag and the retry
            // setting are stored in the context for later steps; the no-internet signal is ignored
            // here.
            adRequest.setNetworkMonitorCallback(new Networking.NetworkMonitorCallback() {
              @Override public void noInternet() {
              }

              @Override public void switchHostSuccess(String logHost, String flag, boolean retryConfig) {
                flowContext.put("matic_host", logHost);
                flowContext.put("matic_host_flag", flag);
                flowContext.put("retry_config", retryConfig);
              }

            });
            // The outcome arrives only through the listener attached above, which ends the flow
            // step.
            adRequest.execute();

        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions during setup still end in a
            // 20106 failure.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", ErrorFormatter.format("[AdRequestComponent] Failed to execute campaign request :", e));
            onRequestFailed(flowContext, ComponentError.createCustomInternalMsg(20106, "Failed to execute campaign request " + e.getMessage()), callback);
        }
    }

    
    /**
     * 记录 load_request 事件
     */
    public static void trackRequestStart(FlowContext flowContext, AdRequest adRequest, String adFormatStr,
                                          Map<String, Object> requestExtra) {
        // Any failure while building or sending the event is logged and swallowed, so tracking
        // never stops the request; the URL is sent as empty when the request has no underlying
        // network request.
        try {
            TrackEvent event = new TrackEvent(flowContext, "load_request")
                .put("request_url", adRequest.request == null ? "" : adRequest.request.getUrl())
                .put("ad_format", adFormatStr)
                .putJson("requestExtra", MaticooBidHelper.toRequestExtraJson(requestExtra));
            TrackManager.getInstance().track(event);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", 
                ErrorFormatter.format("[AdRequestComponent] trackAdRequestStart failed :", t));
        }
    }

    /**
     * Signals completion to the flow first, then clears the stored failure count and time.
     */
    public final void onRequestSuccess(FlowContext flowContext, FlowCallback flowCallback) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdRequestComponent] success");
        flowCallback.onComplete();

        // 重置请求失败记录
        Prefs.set(PrefKeys.FAIL_COUNT, 0);
        Prefs.set(PrefKeys.FAIL_TIME, 0L);
    }

    public final void onRequestFailed(FlowContext flowContext, ComponentError componentError, IComponent.ComponentCallback componentCallback) {
        try {
            // Only codes 20105 and 20110 have side effects beyond notifying; the null checks here
            // let a null error skip them.
            if (componentError != null && componentError.getErrorCode() == 20105) {
                AdSettings.INSTANCE.onNoFill();
            }
            if (componentError != null && componentError.getErrorCode() == 20110) {
                LoadFlags.setFlag(true);
            }
            // The status is stored before notifying, so whoever handles the callback already sees
            // load_campaign_status as finish.
            flowContext.put("load_campaign_status", "finish");
            notifyResult(componentCallback, false, componentError, flowContext);
            // With a null error this log line throws after the callback has been notified, and the
            // catch below logs that instead.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", "[AdRequestComponent] ad request failed :" + componentError.getMessage());
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, ErrorFormatter.format("    >> [AdRequestComponent] onError Failed: ", e));
        }

    }
}
