/*
 * An AspectJ aspect woven into the app that hooks Activity callbacks and annotated SDK methods.
 * For classes marked with AnnotationActivity, onCreate and onActivityResult are forwarded to
 * CGSdk, but only when the running Activity is the app's launch activity. Around advice on
 * MethodAnnotation methods logs the tag and can skip the method body for a non-launch activity.
 * Before advice on ApiAnnotation methods turns the call's arguments into a JSON object, which is
 * sent through VerificationUtils and written to the log file. Listener callbacks on
 * CGSdk.OnInstallSdkListener are logged by method name.
 */
package com.caltanix.sdk.dynamicproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.json.JSONArray;
import org.json.JSONObject;

//这个标注告诉 AspectJ 这是一个切片
@Aspect
public class AopProcesser implements Proguard {

    //-----------------------onActivityResult------------------------------------
    @Before("execution(* android.app.Activity.onActivityResult(..)) " + "&& within(@com.caltanix.sdk.dynamicproxy.AnnotationActivity *)")
    public void onActivityResultBefore(JoinPoint joinPoint) throws Throwable {
        // The pointcut only matches onActivityResult executing inside an AnnotationActivity-marked
        // class, so the target is the Activity being called back.
        Activity activity = (Activity) joinPoint.getTarget();
        String launchActivityName = SystemUtil.getLaunchActivityName(activity);
        Object[] args = joinPoint.getArgs();
        // An empty launch name, or any Activity class other than the launch one, forwards nothing.
        // This keeps CGSdk from seeing results meant for secondary screens.
        if (!TextUtils.isEmpty(launchActivityName)) {
            if (launchActivityName.equals(activity.getClass().getName())) {
                // The arguments follow onActivityResult(int, int, Intent): args[0] is the request
                // code, args[1] the result code and args[2] the data Intent. The boxed ints are
                // turned back into ints through toString and parseInt.
                CGSdk.onActivityResult(activity, Integer.parseInt(args[0].toString()), Integer.parseInt(args[1].toString()), (Intent) args[2]);
            }
        }
    }


    //------------------------onCreate---------------------------------------------
    @Before("execution(* android.app.Activity.onCreate(..)) " + "&& within(@com.caltanix.sdk.dynamicproxy.AnnotationActivity *)")
    public void onCreateBefore(JoinPoint joinPoint) throws Throwable {
        //获取目标对象
        Activity activity = (Activity) joinPoint.getTarget();
        // The same launch-activity check as in onActivityResultBefore gates the forwarding, so
        // only the launch Activity's onCreate reaches CGSdk.
        String launchActivityName = SystemUtil.getLaunchActivityName(activity);
        if (!TextUtils.isEmpty(launchActivityName)) {
            if (launchActivityName.equals(activity.getClass().getName())) {
                // CGSdk.onCreate(Activity, Bundle) is reached by reflection, as a private static
                // method. args[0] is the savedInstanceState Bundle, which may be null on a first
                // launch.
                ReflectionUtils.invokePrivateStaticMethod("com.caltanix.sdk.CGSdk",
                    "onCreate",
                    new Class[]{Activity.class, Bundle.class},
                    activity,
                    joinPoint.getArgs()[0]);
            }
        }
    }

    //----------------------声明注解处理的切点-------------------------------------
    @Pointcut("execution(@com.caltanix.sdk.dynamicproxy.MethodAnnotation * *(..)) && @annotation(methodAnnotation)")
    public void methodPointCut(MethodAnnotation methodAnnotation) throws Throwable {
    }

    /**
     * Around advice, so the annotated method runs only if joinPoint.proceed is reached at the end.
     * Returning early skips its body entirely.
     */
    @Around(value = "methodPointCut(methodAnnotation)")
    public void myPointCutBefore(ProceedingJoinPoint joinPoint,
                                 MethodAnnotation methodAnnotation) throws Throwable {
        Object[] args = joinPoint.getArgs();
        String tag = methodAnnotation.tag();
        String clazz = methodAnnotation.clazz();
        //先打印日志，然后执行函数体和其他后续逻辑
        LogUtil.terminal(LogUtil.LogType.d, null, clazz, "myPointCutBefore ：" + tag);
        // Only the tag "onActivityResumed" gets special handling; every other tag falls through
        // and proceeds.
        switch (tag) {
            case "onActivityResumed":
                Activity activity = (Activity) args[0];
                String launchActivityName = SystemUtil.getLaunchActivityName(activity);
                // Example: if args[0] is an Activity whose class differs from the launch activity,
                // the method logs "return" and the annotated body never runs. The advised method
                // is expected to take the Activity as its first argument.
                if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
                    LogUtil.terminal(LogUtil.LogType.d, null, clazz, "myPointCutBefore onActivityResumed()：return");
                    return;
                }
                break;
            default:
                break;
        }
        //后续逻辑
        joinPoint.proceed(args);
    }

    //----------------------声明注解处理的切点-------------------------------------
    @Pointcut("execution(@com.caltanix.sdk.dynamicproxy.ApiAnnotation * *(..)) && @annotation(aspect)")
    public void ApiAnnotation(ApiAnnotation aspect) {
    }

    /**
     * Before advice that builds a JSON map from parameter name to a string form of each argument.
     */
    @Before("ApiAnnotation(aspect)")
    public void ApiAnnotationBefore(JoinPoint joinPoint, ApiAnnotation aspect) {

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] parameterNames = signature.getParameterNames();
        Class[] parameterTypes = signature.getParameterTypes();
        Object[] parameterValues = joinPoint.getArgs();
        JSONObject params = new JSONObject();
        // Each parameter sits in its own try block, so a failure on one argument only drops or
        // leaves that entry; the others are still recorded.
        for (int i = 0; i < parameterNames.length; i++) {
            try {
                Class parameterType = parameterTypes[i];
                Object parameterValue = parameterValues[i];
                String result = null;
                // Strings, Long, Integer, Boolean, Float and enums are first recorded by toString.
                // The type switch below may overwrite or keep that value.
                if (parameterValue instanceof String || parameterValue instanceof Long || parameterValue instanceof Integer || parameterValue instanceof Boolean || parameterValue instanceof Float  || parameterValue instanceof Enum) {
                    params.put(parameterNames[i], parameterValue.toString());
                }
                // A List argument is stored as a JSONArray and skips the type switch through
                // continue.
                if (parameterValue instanceof List) {
                    JSONArray result_array = new JSONArray((List) parameterValue);
                    params.put(parameterNames[i], result_array);
                    continue;
                } else {
                    String method = null;
                    // The switch is on the declared parameter type, not the runtime class. It
                    // picks the name of a public no-arg method that is later invoked reflectively
                    // on the value.
                    switch (parameterType.getName()) {
                        case "com.caltanix.sdk.CGSettings":
                            method = "toJsonString";
                            break;
                        case "com.caltanix.sdk.CGSdk$CGLanguage":
                        case "com.caltanix.sdk.internal.UserInfo":
                        case "org.json.JSONObject":
                            method = "toString";
                            break;
                        case "com.caltanix.sdk.account.CGAccountType":
                            method = "getSocialType";
                            break;
                        case "com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper$SetUserType":
                            method = "name";
                            break;
                        case "java.lang.String":
                            params.put(parameterNames[i], parameterValue.toString());
                            break;
                        // For a HashMap, the type name is stored first and then replaced by
                        // toString's result if the reflective call succeeds.
                        case "java.util.HashMap":
                            params.put(parameterNames[i], parameterType.getName());
                            method = "toString";
                            break;
                        default:
                            if (!params.has(parameterNames[i])) {
                                params.put(parameterNames[i], parameterType.getName());
                            }
                            break;
                    }

                    // The method is looked up on the value's runtime class and its result is cast
                    // to String. A null argument, a missing method or a non-String result throws
                    // here, is caught and printed, and leaves the entry as it was.
                    if (!TextUtils.isEmpty(method)) {
                        try {
                            Method tempMethod = parameterValue.getClass().getMethod(method);
                            if (tempMethod != null) {
                                result = (String) tempMethod.invoke(parameterValue);
                                params.put(parameterNames[i], result);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Methods whose names start with "onActivity" are not sent through FunctionSendToPc. Every
        // advised call is still written to the log file, under the annotation's clazz.
        if (!signature.getMethod().getName().startsWith("onActivity")) {
            VerificationUtils.FunctionSendToPc(signature.getMethod().getName(), params.toString(), 0);
        }
        LogUtil.LogToFile(params.toString(), signature.getMethod().getName(), aspect.clazz());
    }

    /**
     * Matches any method starting with "on" on OnInstallSdkListener or its subtypes, and logs only
     * the method's name at error level.
     */
    @Before("execution(* com.caltanix.sdk.CGSdk.OnInstallSdkListener+.on**(..))")
    public void CallbackAnnotationBefore(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Log.e("suiyi", signature.getMethod().getName());
    }

}
