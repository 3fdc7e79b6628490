/*
 * Builds the first sign-in screen and decides which login options it shows. The constructor first
 * sets the logo from a stored flag and CGAccount's showLogo, then styles the guest (Express)
 * button and shows the policy text when enabled. It wires the email-login and register links to
 * other windows, and finally lays out social buttons from CGSdk.getSocialTypeList. Three or more
 * types become small icons in one row; fewer types reveal full-width labelled buttons that already
 * exist in the layout. The express, large and small buttons all share WindowManager's isLogin
 * flag, which the first tap sets, so later taps only log while the flag stays true. Resources for
 * each social type are looked up by names built from its lowercased name.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.List;

public class MainLoginWindow extends BaseWindow {
    /**
     * Field initializers run after super(...), so this is the view produced by inflateView.
     */
    private final View view = getContentView();

    /**
     * Static so it can be called in the super(...) argument; it inflates dd__account_main_login
     * for the current activity without a parent view.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(activity,"dd__account_main_login"), null);
    }

    private LinearLayout mLargeLy;
    /**
     * This row is filled at runtime by addSmallBt, which makes it visible when it adds an icon.
     */
    private LinearLayout mSmallLy;
    private LinearLayout emailLy;
    private ImageView mLogo;
    private Button expressButton;
    public MainLoginWindow() {
        super(inflateView(), WindowId.MainLogin);

        final Activity activity = ContextUtils.getCurrentActivity();
        // The stored flag defaults to false, so the layout's own logo stays unless the key was
        // saved as true.
        final boolean customLogoEnabled = LocalStorageUtils.retrieveBoolean(activity, "custom_logo_enable", false);
        mLogo = view.findViewById(ResourceUtils.getId(activity,"fp__logo"));

        if (customLogoEnabled) {
            // Any exception from the lookup or from setImageResource is only logged, and the
            // layout's logo stays in place.
            try {
                int logoId = ResourceUtils.getDrawableId(activity,"cg_custom_logo");
                mLogo.setImageResource(logoId);
            } catch(Exception e) {
                LogUtil.terminal(LogUtil.LogType.e,null,"MainLoginWindow","custom logo resource not found!!!");
            }
        }
        // With showLogo off, the image is removed with GONE and the text view is shown instead;
        // this applies even when a custom logo was set above.
        if (!CGAccount.showLogo ) {
            View logoText = view.findViewById(ResourceUtils.getId(activity, "fp__text"));
            logoText.setVisibility(View.VISIBLE);
            mLogo.setVisibility(View.GONE);
        }
        mLargeLy = view.findViewById(ResourceUtils.getId(activity,"fp__account_login_large_ly"));
        mSmallLy = view.findViewById(ResourceUtils.getId(activity,"fp__account_login_small_ly"));
        emailLy  = view.findViewById(ResourceUtils.getId(activity,"email_layout"));
        expressButton = view.findViewById(ResourceUtils.getId(activity,"dd__account_express_login_button"));

        final Resources resources = activity.getResources();
        final int iconSize = resources.getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_button_icon_size"));

        // The avatar icon is drawn at the square icon size, and a 40-pixel compound padding
        // separates it from the start-aligned label.
        WindowDecorate.decorateViewDrawable(expressButton, iconSize, iconSize, "fp_avatar");
        expressButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        expressButton.setCompoundDrawablePadding(40);
        WindowDecorate.decorButtonStyle(expressButton,10.0f);

        TextView registerButton = view.findViewById(ResourceUtils.getId(activity,"fp__account_register_clickable"));
        TextView emailLoginButton = view.findViewById(ResourceUtils.getId(activity,"fp__account_email_login_clickable"));

        // The policy text keeps its layout state unless CGAccount reports the policy enabled.
        if (CGAccount.getInstance().isPolicyEnable()) {
            reloadPolicyWidget();
        }
        expressButton.setTransformationMethod(null);
        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before login starts, so a second tap while it is still true only
                // logs. No code in this class resets it.
                if(WindowManager.getInstance().getIsLogin())
                {
                    LogUtil.terminal(LogUtil.LogType.d, null, "MainLoginWindow", "current user is logging!");
                    return ;
                }
                else
                {
                    WindowManager.getInstance().setIsLogin(true);
                }

                CGAccount.getInstance().login(CGAccountType.Express);
            }
        });
        // Visibility is set in both branches, so the layout's default does not matter for the
        // guest button or the email row.
        if(!CGAccount.getInstance().showGuest){
            expressButton.setVisibility(View.GONE);
        }else{
            expressButton.setVisibility(View.VISIBLE);
        }
        if(!CGAccount.getInstance().showEmail){
            emailLy.setVisibility(View.GONE);
        }else{
            emailLy.setVisibility(View.VISIBLE);
        }
        WindowDecorate.decorViewText(emailLoginButton);
        WindowDecorate.decorViewText(registerButton);
        // These links only switch windows; they do not touch the isLogin flag.
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
        // setButtonsVisibility runs synchronously between show and dismiss, so the dialog is
        // closed again before the constructor returns.
        final ProgressDialog ringProgressDialog = new ProgressDialog(activity);
        ringProgressDialog.setMessage("Please wait...");
        ringProgressDialog.show();

        setButtonsVisibility();
        if(ringProgressDialog.isShowing()) ringProgressDialog.dismiss();
    }

    /**
     * Each call notifies CGAccount through backOnmainLoginUI and then returns false, so this
     * window never lets the user close it.
     */
    @Override
    protected boolean canBeClosedByUser() {
        CGAccount.getInstance().backOnmainLoginUI();
        return false;
    }

    /**
     * Reveals and styles a button that already exists in the layout, found by an id built from the
     * type. For example, a type named Google yields dd__account_google_login_button. If no view
     * has that id, the method returns without doing anything.
     */
    private void addLargeBt(@NonNull Activity activity, @NonNull CGAccountType socialType) {
        String smType = socialType.name().toLowerCase();
        String resourceId = String.format("dd__account_%s_login_button", smType);
        final Button smBt = view.findViewById(ResourceUtils.getId(activity,resourceId));

        if ( smBt == null)
            return ;

        smBt.setVisibility(View.VISIBLE);

        // The logo name follows the same pattern, for example dd__account_google_logo.
        String smLogoName = String.format("dd__account_%s_logo",smType);

        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity,smLogoName));

        int iconSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_button_icon_size"));
        // setCompoundDrawables uses the drawable's bounds as given, so they are set first to a
        // square of the icon size.
        drawable.setBounds(0, 0, iconSize, iconSize);
        smBt.setCompoundDrawables(drawable,null,null,null);

        int t = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"dd__account_main_button_padding"));
        int l = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"dd__account_main_button_padding_left"));
        // Left padding comes from the _left dimen and right padding from the plain padding dimen;
        // top and bottom are zero.
        smBt.setPadding(l, 0, t, 0);
        smBt.setCompoundDrawablePadding(40);

        smBt.setTransformationMethod(null);
        smBt.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        String text = String.format("dd__account_large_lable_%s",smType);
        smBt.setText(ResourceUtils.getString(activity,text));
        // The lowercased type stored as the tag is what the click handler later passes to
        // CGAccountType.fromString.
        smBt.setTag(smType);

        // t is reused here for the text size, which is applied in raw pixels with COMPLEX_UNIT_PX,
        // so it is not scaled a second time.
        t = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_common_button_text_size"));
        smBt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)t);

        // google and platform get the window text colour, and every other type gets dd__white.
        String clr = "dd__white";
        if (smType.equals("google") || smType.equals("platform"))
            clr = "fp__account_window_text_color";

        int color = activity.getResources().getColor(ResourceUtils.getColorId(activity, clr));

        smBt.setTextColor(color);

        WindowDecorate.decorButtonStyle(smBt, 10);

        smBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same guard as on the express button: the first tap sets isLogin, and
                // later taps only log.
                if(WindowManager.getInstance().getIsLogin())
                {
                    LogUtil.terminal(LogUtil.LogType.d, null, "MainLoginWindow", "current user is logging!");
                    return;
                }
                else
                {
                    WindowManager.getInstance().setIsLogin(true);
                }

                CGAccountType type = CGAccountType.fromString(smBt.getTag().toString());
                CGAccount.getInstance().login(type);
            }
        });
        smBt.setVisibility(View.VISIBLE);
    }

    /**
     * Adds an icon for the type to mSmallLy unless a child already carries that type's tag, so a
     * type listed twice produces only one icon.
     */
    private void addSmallBt(@NonNull Activity activity, @NonNull CGAccountType socialType) {
        if (isInLayout(socialType.name().toLowerCase(),mSmallLy))
            return ;

        mSmallLy.setVisibility(View.VISIBLE);

        String smType = socialType.name().toLowerCase();

        final ImageView iv = new ImageView(activity);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(ResourceUtils.getDrawableId(activity,String.format("dd__account_%s_sm_logo",smType)));
        // The large-button label string also serves as the icon's accessibility description.
        iv.setContentDescription(ResourceUtils.getString(activity,String.format("dd__account_large_lable_%s",smType)));

        int size = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_main_small_button_size"));

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(size, size);

        size = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"dd__account_main_button_margin_top"));
        int btm = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"dd__account_main_button_margin_bottom"));
        // setMargins takes left, top, right, bottom. The margin_top dimen therefore sets the left
        // and right margins, and margin_bottom sets the top and bottom margins.
        linearParams.setMargins(size,btm,size,btm);
        iv.setLayoutParams(linearParams);

        int bg = ResourceUtils.getDrawableId(activity,"fp__account_btn_sm_rect_bg");

        // facebook and huawei get the circle mask; every other type gets the rectangle.
        if (smType.equals("facebook") || smType.equals("huawei")) {
            bg = ResourceUtils.getDrawableId(activity,"fp__account_btn_sm_circle_bg");
        }

        // One Drawable instance is created per icon and reused as the foreground on every press.
        final Drawable pressMask = activity.getDrawable(bg);

        // Alpha runs from 0 to 255, so 77 is about 30 percent opacity.
        pressMask.setAlpha(77);       //设置蒙层的透明度

        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On down, the icon shifts 5 px lower and the mask is laid on. Up or cancel moves
                // it back only when the offset is exactly 5, and always removes the mask.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float moving_y = iv.getTranslationY();
                        iv.setTranslationY(moving_y + 5);
                        iv.setForeground(pressMask);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (iv.getTranslationY() == 5) {
                            iv.setTranslationY(iv.getTranslationY() - 5);
                        }
                        iv.setForeground(null);
                        break;

                    default:
                        // For any other action, such as a move, the shift and mask are undone only
                        // when the finger has left the view while the icon is shifted; otherwise
                        // the event is left alone.
                        if (isTouchOuter(view, motionEvent, iv, 5)) {
                            iv.setTranslationY(iv.getTranslationY() - 5);
                        }
                        else {
                            return false;
                        }
                        iv.setForeground(null);
                        break;
                }

                // Returning false lets the view's normal touch handling go on, so the click
                // listener still receives the tap.
                return false;
            }
        });

        int t = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"dd__account_main_small_buttons_button_padding"));

        iv.setPadding(t, t, t, t);      // 四周留白间距
        iv.setTag(smType);

        // This shares the isLogin guard with the other login buttons and turns the stored tag back
        // into a CGAccountType.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WindowManager.getInstance().getIsLogin())
                {
                    LogUtil.terminal(LogUtil.LogType.d, null, "MainLoginWindow", "current user is logging!");
                    return;
                }
                else
                {
                    WindowManager.getInstance().setIsLogin(true);
                }

                CGAccountType type = CGAccountType.fromString(iv.getTag().toString());
                CGAccount.getInstance().login(type);
            }
        });

        mSmallLy.addView(iv);
    }

    /**
     * Scans the layout's children linearly and compares each tag to the given string. Every child
     * must have a tag, because getTag().toString() is called on each one.
     */
    private boolean isInLayout(@NonNull String tag, @NonNull ViewGroup layout)
    {
        int count = layout.getChildCount();

        for (int i = 0; i < count; i++)
        {
            String childTag = layout.getChildAt(i).getTag().toString();
            if (tag.equals(childTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the target sits at exactly the move_y offset and the touch point, in
     * view-local coordinates, lies outside the view's size. For example, on a view 100 px wide, x
     * = 120 or x = -3 counts as outside.
     */
    private boolean isTouchOuter(@NonNull View view, @NonNull MotionEvent motionEvent,@NonNull View targetView, float move_y) {
        boolean result = false;

        float width = view.getWidth();
        float height = view.getHeight();
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (targetView.getTranslationY() == move_y && (x < 0 || x > width || y < 0 || y > height))
            result = true;

        return result;
    }

    private void reloadPolicyWidget() {
        Activity activity = ContextUtils.getCurrentActivity();

        // With no current activity the policy text is left unchanged.
        if (activity == null)
            return;

        TextView policyInfo = this.view.findViewById(ResourceUtils.getId(activity,"policy_info"));
        policyInfo.setVisibility(View.VISIBLE);

        String policyContent = ResourceUtils.getString(activity, "fp__account_mainlogin_privacy_policy");
        SpannableStringBuilder spanStr = new SpannableStringBuilder(policyContent);
        // Each link region starts at the first "T" or first "P" in the string and is 12 or 14
        // characters long respectively. Both regions are underlined, set in italics and coloured.
        spanStr.setSpan(new UnderlineSpan(), policyContent.indexOf("T"), policyContent.indexOf("T") + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UnderlineSpan(), policyContent.indexOf("P"), policyContent.indexOf("P") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The P region links to the privacy URL and the T region to the terms URL, both taken from
        // CGAccount.
        spanStr.setSpan(new URLSpan(CGAccount.getInstance().getPrivacyUrl()), policyContent.indexOf("P"), policyContent.indexOf("P") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new URLSpan(CGAccount.getInstance().getTermsUrl()), policyContent.indexOf("T"), policyContent.indexOf("T") + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new StyleSpan(Typeface.ITALIC), policyContent.indexOf("P"), policyContent.indexOf("P") + 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.ITALIC), policyContent.indexOf("T"), policyContent.indexOf("T") + 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1877F2")), policyContent.indexOf("P"), policyContent.indexOf("P") + 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);       // 蓝色
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1877F2")), policyContent.indexOf("T"), policyContent.indexOf("T") + 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);       // 蓝色

        policyInfo.setText(spanStr);
        // LinkMovementMethod is what makes the URLSpans respond to taps.
        policyInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setButtonsVisibility() {
        Activity activity = ContextUtils.getCurrentActivity();

        // Each entry in the list is converted with CGAccountType.fromString before a button is
        // added for it.
        List<String> socialTypeList = CGSdk.getSocialTypeList();        //配置需要显示的社交按钮

        final TextView playWithText = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),"fp__account_social_play_with"));

        // The "play with" heading starts hidden and is shown only alongside the small-icon row.
        playWithText.setVisibility(View.GONE);

        // For example, a list of facebook, google and huawei (3 entries) gives three small icons
        // and the heading, while facebook and google (2 entries) reveal two large buttons. An
        // empty list adds no social buttons.
        if (socialTypeList.size() >= 3) {
            playWithText.setTypeface(Typeface.createFromAsset(activity.getAssets(),"font/arial.ttf"));
            playWithText.setVisibility(View.VISIBLE);
            for(String socialType : socialTypeList) {
                addSmallBt(activity, CGAccountType.fromString(socialType));
            }
        }
        else if (socialTypeList.size() < 3) {
            for(String socialType : socialTypeList) {
                addLargeBt(activity, CGAccountType.fromString(socialType));
            }
        }
    }
}
