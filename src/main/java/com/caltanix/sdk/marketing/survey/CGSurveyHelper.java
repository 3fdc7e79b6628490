/*
 * Runs a SurveyMonkey survey and reports its outcome to one static listener. initialize only sets
 * the module flag, which startSurveyActivity requires before it opens a survey.
 * startSurveyActivity checks, in this order, the flag, the busy state and the hash, then stores
 * the hash and launches SimpleFragmentActivity. setSurveyCallback later receives the result, which
 * is null on success. It turns an SMError into the matching CGError with a JSON extra, tells the
 * listener, clears the busy flag and logs how long the survey took. mSurveyHash, isExcuting and
 * start_time carry state from launch to result, so only one survey runs at a time.
 */
package com.caltanix.sdk.marketing.survey;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷反馈帮助类
 * 问卷反馈
 */
public class CGSurveyHelper extends BaseMarketingHelper {

    public static final String LOG_TAG = CGSurveyHelper.class.getSimpleName();
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    /**
     * Hash of the current or last launched survey. Set by startSurveyActivity and read by both
     * result paths and the error extra.
     */
    private String mSurveyHash;
    /**
     * Launch time in milliseconds, used to compute the duration logged by setSurveyCallback.
     */
    private long start_time;
    /**
     * True from launch until setSurveyCallback. While it is set, startSurveyActivity returns
     * without doing anything.
     */
    private boolean isExcuting;//mark current atcivitity is being displayed
    /**
     * Shared by all callers because it is static. Registering a listener replaces the previous
     * one, and with null the results are only logged.
     */
    private static OnSurveyFinishedListener surveyFinishedListener = null;

    public void registerSurveyFinishedListener(OnSurveyFinishedListener mSurveyFinishedListener) {
        surveyFinishedListener = mSurveyFinishedListener;
    }

    public OnSurveyFinishedListener getSurveyFinishedListener() {
        return surveyFinishedListener;
    }

    /**
     * 错误码,请查看Domain：SurveyMonkey
     * reference utils/SMError
     */
    private static final int ERROR_CODE_TOKEN = 1;
    private static final int ERROR_CODE_BAD_CONNECTION = 2;
    private static final int ERROR_CODE_RESPONSE_PARSE_FAILED = 3;
    private static final int ERROR_CODE_COLLECTOR_CLOSED = 4;
    private static final int ERROR_CODE_RETRIEVING_RESPONSE = 5;
    private static final int ERROR_CODE_SURVEY_DELETED = 6;
    private static final int ERROR_CODE_RESPONSE_LIMIT_HIT = 7;
    private static final int ERROR_CODE_RESPONDENT_EXITED_SURVEY = 8;
    private static final int ERROR_CODE_NONEXISTENT_LINK = 9;
    private static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 10;
    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to get a helper.
     */
    private static final CGSurveyHelper instance = new CGSurveyHelper();

    public static CGSurveyHelper getInstance() {
        return instance;
    }


    /**
     * 模块是否已初始化
     */
    private boolean moduleInitialized = false;

    private CGSurveyHelper() {
    }


    /**
     * 模块开启逻辑
     *
     * @param config 配置参数
     * @throws Exception 模块初始化异常
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("caltanix survey init!").build());
        // config is never read, so any call, even with an empty object, allows surveys to start.
        moduleInitialized = true;
    }


    private void notifySurveySuccessful(OnSurveyFinishedListener finishedListener, String hash) {
        if (finishedListener != null) {
            finishedListener.OnSurveySubmitSuccess(hash);
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("submit successful:" + mSurveyHash).build());
    }

    /**
     * Codes 1 to 10 each map to one CGError. Any other code matches no case, so the listener gets
     * no callback and nothing is logged, although setSurveyCallback still clears the busy flag.
     */
    private void notifySurveryError(OnSurveyFinishedListener finishedListener, SMError error) {
        switch (error.errorCode) {
            case ERROR_CODE_TOKEN:
                dispatchError(finishedListener, CGError.SurveyMonkeyToken, error);
                break;
            case ERROR_CODE_BAD_CONNECTION:
                dispatchError(finishedListener, CGError.SurveyMonkeyBadConnection, error);
                break;
            case ERROR_CODE_RESPONSE_PARSE_FAILED:
                dispatchError(finishedListener, CGError.SurveyMonkeyResponseParseFailed, error);
                break;
            case ERROR_CODE_COLLECTOR_CLOSED:
                dispatchError(finishedListener, CGError.SurveyMonkeyCollectorClosed, error);
                break;
            case ERROR_CODE_RETRIEVING_RESPONSE:
                dispatchError(finishedListener, CGError.SurveyMonkeyRetrievingResponse, error);
                break;
            case ERROR_CODE_SURVEY_DELETED:
                dispatchError(finishedListener, CGError.SurveyMonkeySurveyDeleted, error);
                break;
            case ERROR_CODE_RESPONSE_LIMIT_HIT:
                dispatchError(finishedListener, CGError.SurveyMonkeyResponseLimitHit, error);
                break;
            case ERROR_CODE_RESPONDENT_EXITED_SURVEY:
                dispatchError(finishedListener, CGError.SurveyMonkeyRespondentExitedSurvey, error);
                break;
            case ERROR_CODE_NONEXISTENT_LINK:
                dispatchError(finishedListener, CGError.SurveyMonkeyNonExistentLink, error);
                break;
            case ERROR_CODE_INTERNAL_SERVER_ERROR:
                dispatchError(finishedListener, CGError.SurveyMonkeyInternalServerError, error);
                break;
        }
    }

    /**
     * Builds {"domain","description","hash"}, stores its text on the given CGError through
     * setExtra and then notifies the listener. If one put throws, the puts after it are skipped,
     * but the partial JSON is still attached.
     */
    private void dispatchError(OnSurveyFinishedListener finishedListener, CGError cgError, SMError error) {
        JSONObject errorjsonObject = new JSONObject();
        try {
            if (error != null) {
                errorjsonObject.put("domain", error.getDomain());
                errorjsonObject.put("description", error.getDescription());
            }
            errorjsonObject.put("hash", mSurveyHash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cgError.setExtra(errorjsonObject.toString());

        if (finishedListener != null) {
            finishedListener.OnSurveySubmitFail(cgError);
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("error code:" + cgError.getErrCode() + ",error body：" + cgError.toJsonString()).build());
    }

    /**
     * Receives the survey result and takes null as a successful submit. Clearing isExcuting here
     * is what lets the next startSurveyActivity go ahead; if this is never called, later launches
     * keep being ignored.
     */
    public void setSurveyCallback(SMError error) {
        OnSurveyFinishedListener finishedListener = getSurveyFinishedListener();
        if (error == null) {
            notifySurveySuccessful(finishedListener, mSurveyHash);
        } else {
            notifySurveryError(finishedListener, error);
        }
        isExcuting = false;
        // Duration is now minus start_time. For example, a launch at 1000 ms and a callback at
        // 6000 ms logs 5000.
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("onActivityResult").eTag("survey-load-finished").logs(String.format("current hash: %s, state: %s, duration time: %d", mSurveyHash, error == null ? "successful" : "failed", System.currentTimeMillis() - start_time)).build());

    }

    /**
     * 打开问卷界面
     *
     * @param surveyHash 问卷的hash,不要写错误
     * @param params     附带参数(可以忽略不写)
     */
    public void startSurveyActivity(Activity activity, final String surveyHash, JSONObject... params) {
        // Before initialize, the request is only logged and the listener is not told.
        if (!moduleInitialized) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: survey module isn`t inited").build());
            return;
        }
        if (isExcuting) {
            return;
        }
        // A null or empty hash fails at once with SurveyMonkeyUnknown. The busy flag and the
        // stored hash are left unchanged, and no extra JSON is attached by this class.
        if (TextUtils.isEmpty(surveyHash)) {
            OnSurveyFinishedListener finishedListener = getSurveyFinishedListener();
            if (finishedListener != null) {
                finishedListener.OnSurveySubmitFail(CGError.SurveyMonkeyUnknown);
            }
            return;
        }
        // The hash is stored before launch so that both result paths and the error extra refer to
        // this survey.
        mSurveyHash = surveyHash;

        // Only the first vararg is used and any further ones are ignored. With no varargs, null is
        // passed as the parameters.
        JSONObject paramJSONObject = params.length > 0 ? params[0] : null;
        gotoSMActivity(activity, paramJSONObject);
    }

    /**
     * 跳转到问卷界面
     *
     * @param paramJSONObject 问卷参数
     */
    private void gotoSMActivity(Activity activity, JSONObject paramJSONObject) {
        // The busy flag and start time are set only after the launch call returns.
        SimpleFragmentActivity.startActivity(activity, mSurveyHash, paramJSONObject);
        isExcuting = true;

        start_time = System.currentTimeMillis();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("invoke survey hash:" + mSurveyHash + ",pass param:" + (paramJSONObject != null ? paramJSONObject.toString() : null)).build());
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * Registered through registerSurveyFinishedListener. The success method gets the survey hash.
     * The failure method gets a CGError that carries the domain, description and hash JSON, except
     * in the empty-hash case.
     */
    public interface OnSurveyFinishedListener extends Proguard {

        /**
         * 调用问卷成功回调并且是成功提交
         *
         * @param hash 问卷hash值
         */
        public void OnSurveySubmitSuccess(String hash);

        /**
         * 调用问卷失败 (例如问卷关闭了)
         *
         * @param error 对应错误实体类
         */
        public void OnSurveySubmitFail(CGError error);
    }
}
