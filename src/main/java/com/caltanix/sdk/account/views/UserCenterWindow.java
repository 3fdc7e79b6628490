/*
 * Shows the user center for the current session. The constructor finds the views, wires each
 * button to a CGAccount or WindowManager action, and reveals optional buttons according to
 * CGAccount feature switches. It then calls reload, which fills the ID line and bound-account
 * label from the session and decides whether the bind, change-password and switch buttons show.
 * The buttons are held in fields so reload can run again over the same views.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserCenterWindow extends BaseWindow {

    private final View view = getContentView();

    /**
     * Kept as fields rather than locals because reload changes their visibility and text after
     * construction.
     */
    private Button closeBtn;
    private Button bindBtn;
    private Button switchBtn;
    private Button changePasswordBtn;
    private Button supportBtn;
    private Button fanpageBtn;

    private TextView logoutClickable;
    private TextView fpidField;
    private TextView boundInfoField;

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_user_center"), null);
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    public UserCenterWindow() {
        super(inflateView(), WindowId.UserCenter);

        Activity activity = ContextUtils.getCurrentActivity();

        // Views
        closeBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_close_button"));
        bindBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_account_button"));
        switchBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        changePasswordBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_change_password_button"));
        supportBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_support_button"));
        fanpageBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_fanpage_button"));

        logoutClickable = view.findViewById(ResourceUtils.getId(activity, "fp__account_logout_clickable"));
        fpidField = view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        boundInfoField = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_info"));

        // Labels show exactly as their string resources spell them, with no theme transformation.
        closeBtn.setTransformationMethod(null);
        bindBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        supportBtn.setTransformationMethod(null);
        fanpageBtn.setTransformationMethod(null);

        // Logout reports the close first; this window does not dismiss itself here.
        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().onCloseUserCenter();
                CGAccount.getInstance().logout();
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().bind();
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showSwitchAccount();
            }
        });
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showChangePassword();
            }
        });
        // Queued jobs run first, then the close is reported, and only then is the window
        // dismissed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().runJobsInQueue();
                CGAccount.getInstance().onCloseUserCenter();
                dismiss();
            }
        });

        // The support button is shown and wired only when this module is enabled; the call goes
        // through reflection by class name, so this class has no direct reference to the support
        // class.
        if(CGSdk.isModuleHelperEnabled("support", "helpshift")) {
            supportBtn.setVisibility(View.VISIBLE);
            // Support button
            supportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Invokes the static CGSupport.openSupportMethod(String, String) with
                    // "helpshift" and "showConversation".
                    ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.support.CGSupport", "openSupportMethod", new Class<?>[]{String.class,String.class},  "helpshift", "showConversation");
                }
            });
        }

        // These switches only reveal buttons; otherwise their visibility comes from the layout.
        if (CGAccount.getInstance().isEnableLogoutInUserCenter()) {
            logoutClickable.setVisibility(View.VISIBLE);
        }
        if (CGAccount.getInstance().isEnableFanpage()){
            fanpageBtn.setVisibility(View.VISIBLE);
            fanpageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the fanpage URL with an ACTION_VIEW intent started from the current
                    // activity.
                    Uri uri = Uri.parse(CGAccount.getInstance().getFanpageUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ContextUtils.getCurrentActivity().startActivity(intent);
                }
            });
        }
        // Called last, after every field and listener above is set, because reload reads those
        // fields.
        reload();
    }

    @Override
    public void reload() {

        CGAccount account = CGAccount.getInstance();
        CGSession session = account.getSession();

        // FPID
        String fpidTemplate = ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__account_usercenter_your_fpid");
        // The FPID is inserted into the localized template through String.format.
        fpidField.setText(String.format(fpidTemplate, session.getFpid()));

        // Bind
        if (CGAccount.getInstance().isEnableBindAccountInUserCenter()) {
            CGAccountType accountType = session.getAccountType();
            // Express and Platform accounts show "(Guest)"; Email shows "(<email>)" and may offer
            // a password change; every other type takes the social branch.
            if (accountType.equals(CGAccountType.Express) || accountType.equals(CGAccountType.Platform)) {
                boundInfoField.setText("(Guest)");
                bindBtn.setVisibility(View.VISIBLE);
            } else if (accountType.equals(CGAccountType.Email)) {
                boundInfoField.setText(new StringBuilder("(").append(session.getEmail()).append(")").toString());
                bindBtn.setVisibility(View.VISIBLE);

                if (CGAccount.getInstance().isEnableChangePassword()) {
                    changePasswordBtn.setVisibility(View.VISIBLE);
                }
            } else  {
                // The social label is "(<platform>:<name>)", falling back to the session email
                // when the name is empty.
                String name = session.getSnsName();
                boundInfoField.setText(new StringBuilder("(").append(accountType.getSocialPlatform()).append(":")
                        .append(TextUtils.isEmpty(name) ? session.getEmail() : name)
                        .append(")").toString());
                // Collects the distinct known social types from the configured list by exact match
                // with lowercase enum names; duplicates collapse and unknown entries are ignored.
                Set<CGAccountType> set = new HashSet<>();
                List<String> typeList = CGSdk.getSocialTypeList();
                if (typeList != null && typeList.size() > 0){
                    for (String type : typeList){
                        if (type.equals(CGAccountType.Facebook.name().toLowerCase())){
                            set.add(CGAccountType.Facebook);
                        }
                        else if (type.equals(CGAccountType.Google.name().toLowerCase())){
                            set.add(CGAccountType.Google);
                        }
                        else if (type.equals(CGAccountType.Naver.name().toLowerCase())){
                            set.add(CGAccountType.Naver);
                        }
                        else if (type.equals(CGAccountType.Twitter.name().toLowerCase())){
                            set.add(CGAccountType.Twitter);
                        }
                        else if (type.equals(CGAccountType.Huawei.name().toLowerCase())){
                            set.add(CGAccountType.Huawei);
                        }
                    }
                }

                // Exactly one distinct type hides bind: ["facebook","facebook"] gives 1 and hides
                // it, ["facebook","google"] gives 2 and shows it, and an empty or null list gives
                // 0 and also shows it.
                if (set.size() == 1) {
                    bindBtn.setVisibility(View.GONE);
                } else {
                    bindBtn.setVisibility(View.VISIBLE);
                }
                // A password change is never offered for social accounts.
                changePasswordBtn.setVisibility(View.GONE);
            }
        }

        // Switch account
        if (CGAccount.getInstance().isEnableSwitchAccountInUserCenter()) {
            switchBtn.setVisibility(View.VISIBLE);
        }

        // Runs last, so it overrides the Email branch: with showEmail false, the change-password
        // button is hidden for every account type.
        if(!CGAccount.getInstance().showEmail){
            changePasswordBtn.setVisibility(View.GONE);
        }
    }
}
