/*
 * Popup that offers the social account types the current session has not yet bound. reload clears
 * both button rows and shows the FPID. It hides the switch-account button when the user center is
 * on the stack, then calls setButtonsVisibility. That method builds the unbound list from the
 * CGSdk lists and the session's own type. Three or more unbound types appear as small icons, fewer
 * as full-width buttons. Each button's tag holds the lowercased type name, read back on click and
 * passed to CGAccount.bind. The email link opens the BindAccountWithEmail window.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BindAccountWindow extends BaseWindow {

    /**
     * The content view inflated by inflateView, available because field initializers run after the
     * super constructor.
     */
    private final View view = getContentView();
    private LinearLayout mLargeLy;
    private LinearLayout mSmallLy;
    private ImageButton switchAccountButton;
    private TextView fpidText;
    private TextView bindEmailClickable;

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd__account_bind"), null);
    }

    public BindAccountWindow() {
        super(inflateView(), WindowId.BindAccount);

        // init buttons list
        Activity activity = ContextUtils.getCurrentActivity();
        // The large-button row and the small-icon row; setButtonsVisibility shows exactly one of
        // them.
        mLargeLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_large_ly"));
        mSmallLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_small_ly"));
        switchAccountButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        fpidText = view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        bindEmailClickable = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_email_clickable"));

        switchAccountButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        bindEmailClickable.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });
        // Fills the window at once; BaseWindow.showAtLocation runs reload again on each show.
        reload();
    }

    private void addLargeBt(final Activity activity, final CGAccountType type) {

        // A child already tagged with this type name means the button exists, so it is not added
        // twice.
        if (isInLayout(type.name().toLowerCase(), mLargeLy)) {
            return;
        }

        String name = type.name().toLowerCase();
        Button bt = new Button(activity);
        // Resource names are built from the lowercased enum name, so each offered type needs
        // matching "_logo" drawable and "dd__account_bind_" string resources.
        String logo = String.format("dd__account_%s_logo", name);
        Drawable img = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, logo));
        // The icon is fixed at 60 by 60 pixels, not scaled for screen density.
        img.setBounds(0, 0, 60, 60);
        bt.setCompoundDrawables(img, null, null, null);

        int height = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_user_center_button_height"));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        buttonParams.setMargins(0, margin, 0, margin);
        bt.setLayoutParams(buttonParams);

        // Every large button uses the same background drawable, whatever its type.
        bt.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dd__account_google_lg_bt"));
        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_padding"));
        bt.setPadding(padding, 0, padding, 0);

        bt.setText(ResourceUtils.getString(activity, String.format("dd__account_bind_%s", name)));
        // The tag is what isInLayout matches against and what the click handler converts back into
        // a type.
        bt.setTag(name);
        bt.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "dd__black")));
        bt.setTypeface(Typeface.DEFAULT_BOLD);

        bt.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is rebuilt from the tag through fromString rather than taken from the
                // captured parameter.
                CGAccountType type = CGAccountType.fromString(bt.getTag().toString());
                CGAccount.getInstance().bind(type);
            }
        });

        mLargeLy.addView(bt);
    }

    private void addSmallBt(Activity activity, final CGAccountType type) {

        if (isInLayout(type.name().toLowerCase(), mSmallLy)) {
            return;
        }

        final String name = type.name().toLowerCase();

        ImageView logo = new ImageView(activity);
        String logoName = String.format("dd__account_%s_sm_logo", name);
        logo.setImageResource(ResourceUtils.getDrawableId(activity, logoName));
        logo.setContentDescription(ResourceUtils.getString(activity, String.format("dd__account_bind_%s", name)));

        // Icons are a fixed 90 by 90 pixels, with the same margin resource as the large buttons
        // applied horizontally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 90);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        params.setMargins(margin, 0, margin, 0);
        logo.setLayoutParams(params);

        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_small_buttons_button_padding"));
        logo.setPadding(padding, padding, padding, padding);

        logo.setTag(name);

        logo.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountType type = CGAccountType.fromString(logo.getTag().toString());
                CGAccount.getInstance().bind(type);
            }
        });

        mSmallLy.addView(logo);
    }

    /**
     * Matches by tag string; both add methods set every child's tag to the lowercased type name.
     */
    private boolean isInLayout(String name, ViewGroup layout) {
        int count = layout.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = layout.getChildAt(index);
            if (name.equals(view.getTag().toString())) {
                return true;
            }
        }
        return false;
    }

    private void setButtonsVisibility() {
        Activity activity = ContextUtils.getCurrentActivity();
        CGAccountType type = CGAccount.getInstance().getSession().getAccountType();
        List<String> socialTypeList = CGSdk.getSocialTypeList();
        List<String> unboundTypeList = new ArrayList<>();
        List<String> bindList = CGSdk.getSocialBindList();
        // A listed type counts as unbound only when it differs from the session's type, the bind
        // list exists, fromAccountType gives a non-empty name, and that name is not in the bind
        // list. A null bind list therefore yields no buttons at all.
        for (String typeName : socialTypeList) {
            CGAccountType socialType = CGAccountType.fromString(typeName);
            String socialStr = CGAccountType.fromAccountType(socialType);
            if (!socialType.equals(type) && bindList != null && !TextUtils.isEmpty(socialStr) && !bindList.contains(socialStr)) {
                unboundTypeList.add(typeName);
            }
        }

        // Judge show email button
        if ((bindList != null && bindList.contains("email")) || !CGAccount.getInstance().showEmail || type.equals(CGAccountType.Email)) {
            // The email link is hidden when email is already bound, when showEmail is off, or when
            // the session itself is an email account.
            bindEmailClickable.setVisibility(View.GONE);
        } else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // Judge show logo button or large button
        if (unboundTypeList.size() >= 3) {
            // The threshold is three: e.g. three unbound types give a row of icons, while two give
            // two full-width buttons.
            mLargeLy.setVisibility(View.GONE);
            mSmallLy.setVisibility(View.VISIBLE);
            for (String typeName : unboundTypeList) {
                CGAccountType accountType = CGAccountType.fromString(typeName);
                addSmallBt(activity, accountType);
            }
        } else if (unboundTypeList.size() < 3) {
            mLargeLy.setVisibility(View.VISIBLE);
            mSmallLy.setVisibility(View.GONE);
            for (String typeName : unboundTypeList) {
                CGAccountType accountType = CGAccountType.fromString(typeName);
                addLargeBt(activity, accountType);
            }
        }
    }

    @Override
    public void reload() {
        // Both rows are cleared first, so each reload rebuilds the buttons from the current
        // session and lists.
        mLargeLy.removeAllViews();
        mSmallLy.removeAllViews();

        CGSession session = CGAccount.getInstance().getSession();

        Activity activity = ContextUtils.getCurrentActivity();
        String yourFPID = ResourceUtils.getString(activity, "fp__account_usercenter_your_fpid");
        // The session's FPID is placed into the localized format string.
        fpidText.setText(String.format(yourFPID, session.getFpid()));

        // The switch-account button is hidden while the user center window is on the stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        setButtonsVisibility();
    }
}
