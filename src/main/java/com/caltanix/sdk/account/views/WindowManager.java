/*
 * Keeps one app-wide stack of account popup windows, shows the top one centred over the current
 * activity's content view, and dims that view with a grey foreground. Pushing hides the previous
 * top window. Popping dismisses the top window and shows the next one again. onPause hides the top
 * window and onResume shows it again, retrying until the content view is visible. A
 * login-in-progress flag set by callers stops onResume from reshowing the main login window, and
 * the login callbacks clear that flag. The bind and login callbacks step back through the stack
 * and report results with a toast.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.Stack;

public class WindowManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final WindowManager instance = new WindowManager();

    private static final String LOG_TAG = WindowManager.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("account", LOG_TAG);

    /**
     * Only the top window is visible. Lower windows are hidden but kept, so popping can show them
     * again.
     */
    private Stack<BaseWindow> windowStack;
    private Drawable mBackground;
    /**
     * While true, onResume does not reshow a MainLogin window on top of the stack. onLoginError
     * reshows it and resets the flag, and onLoginSuccess resets the flag.
     */
    private boolean mIsLogin = false;

    private WindowManager() {
        windowStack = new Stack<>();
    }

    /**
     * The dim overlay is applied before the window is shown centred at offset 0,0 on
     * android.R.id.content.
     */
    private void displayWindow(BaseWindow window) {
        Activity activity = ContextUtils.getCurrentActivity();
        final View accountParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        setWindowAlpha(true);
        window.showAtLocation(accountParent, Gravity.CENTER, 0, 0);
    }

    public static WindowManager getInstance() {
        return instance;
    }

    /**
     * Linear scan of the whole stack, not just the top.
     */
    private boolean isWindowInStack(WindowId id) {
        for (BaseWindow window : windowStack) {
            if (window.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new overlay on every call. When show is true, the overlay paints grey at alpha 128
     * of 255 (about half opacity) over the content view as its foreground; when false, it removes
     * the foreground. The method does nothing when there is no current activity. The overlay
     * ignores setAlpha and setColorFilter, so its look is fixed.
     */
    private void setWindowAlpha(boolean show){
        Activity activity = ContextUtils.getCurrentActivity();
        if(activity != null){
            final View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            Drawable dimOverlay = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.argb(128, 127, 127, 127));
                    canvas.drawRect(parentView.getLeft(), parentView.getTop(), parentView.getRight(), parentView.getBottom(), paint);
                }

                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return 0;
                }
            };
            if(show){
                parentView.setForeground(dimOverlay);
            }else{
                parentView.setForeground(null);
            }

        }

    }

    /**
     * Windows are hidden rather than dismissed, then the dim is removed and the stack emptied.
     */
    protected void clearWindows() {
        for (BaseWindow window : windowStack) {
            window.hide();
        }
        setWindowAlpha(false);
        windowStack.clear();
    }

    public boolean getIsLogin() {
        return mIsLogin;
    }

    public int getStackSize() {
        return windowStack.size();
    }

    public boolean isBindAccountWithEmailInStack() {
        return isWindowInStack(WindowId.BindAccountWithEmail);
    }

    public boolean isChangePasswordInStack() {
        return isWindowInStack(WindowId.ChangePassword);
    }

    public boolean isMainLoginInStack() {
        // An EmailLogin window counts as a login window too.
        return isWindowInStack(WindowId.MainLogin) || isWindowInStack(WindowId.EmailLogin);
    }

    public boolean isResetPasswordInStack() {
        return isWindowInStack(WindowId.ResetPassword);
    }

    public boolean isUserCenterInStack() {
        return isWindowInStack(WindowId.UserCenter);
    }

    /**
     * For each of BindAccountWithEmail and UserCenter found anywhere in the stack, back() is
     * called on whatever window is on top at that moment. If both are present, the top is backed
     * twice.
     */
    public void onBindAccountError(CGError error) {
        if (isBindAccountWithEmailInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }
        if (isUserCenterInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("onBindAccountError").eTag("account-bind-callback").currentState("fail").errorCode(error.getErrCode()).logs("onBindAccountError error ： " + error.toJsonString()).build());
        Toast.makeText(ContextUtils.getCurrentActivity(), CGError.getLocalizedErrorMsg(error.getErrCode()), Toast.LENGTH_LONG).show();
    }

    public void onBindAccountSuccess() {
        // No empty check is needed here, because a window found in the stack means the stack is
        // not empty.
        if (isBindAccountWithEmailInStack()) {
            windowStack.peek().back();
        }

        if (isUserCenterInStack()) {
            windowStack.peek().back();
        }

        String successMsg = ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__account_bind_success");
        Toast.makeText(ContextUtils.getCurrentActivity(), successMsg, Toast.LENGTH_LONG).show();
    }

    public void onChangePasswordError(CGError error) {
        ChangePasswordWindow.onChangePasswordError(error);
    }

    public void onChangePasswordPending(String identifier) {
        ChangePasswordWindow.onChangePasswordPending(identifier);
    }

    /**
     * The login window is reshown only when it is on top and a login was in progress. The toast is
     * shown in every case.
     */
    public void onLoginError(CGError error) {
        BaseWindow topWindow = windowStack.empty() ? null : windowStack.peek();
        if (topWindow != null && topWindow.id.equals(WindowId.MainLogin) && mIsLogin) {
            Activity activity = ContextUtils.getCurrentActivity();
            final View accountParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            topWindow.showAtLocation(accountParent, Gravity.CENTER, 0, 0);
            mIsLogin = false;
        }
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("onLoginError").eTag("account-login-callback").currentState("fail").errorCode(error.getErrCode()).logs("onLoginError error ： " + error.toJsonString()).build());
        Toast.makeText(ContextUtils.getCurrentActivity(), CGError.getLocalizedErrorMsg(error.getErrCode()), Toast.LENGTH_LONG).show();
    }

    public void onLoginSuccess() {
        mIsLogin = false;
        clearWindows();
    }

    public void onLogout() {
        clearWindows();
    }

    /**
     * Only the top window needs hiding, because pushWindow already hid the windows below it.
     */
    public void onPause() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onPause").build());
        if (windowStack.size() != 0) {
            windowStack.peek().hide();
        }
    }

    public void onResetPasswordError(CGError error) {
        ResetPasswordWindow.onResetPasswordError(error);
    }

    public void onResetPasswordPending(String eMail) {
        ResetPasswordWindow.onResetPasswordPending(eMail);
    }

    public void onResume() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onResume()").build());
        Activity activity = ContextUtils.getCurrentActivity();
        // With no current activity or an empty stack, nothing is reshown and no retry is
        // scheduled.
        if (activity == null) return;
        final View accountParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (windowStack.size() != 0) {
            if (!accountParent.isShown()) {
                // Content view not visible yet; retry later
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResume();
                    }
                }, 1500);
            } else {
                BaseWindow topWindow = windowStack.peek();
                if (topWindow.id.equals(WindowId.MainLogin) && mIsLogin) {
                    return;
                }
                topWindow.showAtLocation(accountParent, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * The dim is removed before the dismiss, and displayWindow applies it again if a window
     * remains. The top is dismissed rather than hidden because it leaves the stack.
     */
    protected void popWindow() {
        if (windowStack.isEmpty()) {
            return;
        }
        setWindowAlpha(false);
        windowStack.peek().dismiss();
        windowStack.pop();
        if (!windowStack.isEmpty()) {
            displayWindow(windowStack.peek());
        }
    }

    /**
     * The previous top window is hidden, not removed, so a later popWindow can show it again.
     */
    protected void pushWindow(BaseWindow window) {
        if (!windowStack.isEmpty()) {
            windowStack.peek().hide();
        }
        windowStack.add(window);
        displayWindow(window);
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showChangePassword() {
        showWindow(WindowId.ChangePassword);
    }

    public void showEmailAccount() {
        showWindow(WindowId.EmailLogin);
    }

    public void showLogin() {
        showWindow(WindowId.MainLogin);
    }

    public void showSwitchAccount() {
        showWindow(WindowId.SwitchAccount);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    /**
     * Only the top window is checked. With a stack of [MainLogin, EmailLogin], showLogin still
     * pushes a second MainLogin.
     */
    protected void showWindow(WindowId id) {
        if (windowStack.isEmpty() || !windowStack.peek().id.equals(id)) {
            BaseWindow window = BaseWindow.createWindowById(id);
            pushWindow(window);
        }
    }
}
