/*
 * Common base for the account popups, plus a factory that maps each WindowId to a new subclass
 * instance. The constructor adjusts scale and blur to the screen orientation and swallows touches
 * outside the content. It also wires the back button to the WindowManager stack. The operation
 * field records why the next dismiss happens: back() and hide() set it before closing. A dismiss
 * with no recorded reason is turned into back(), so the window stays open unless the stack allows
 * leaving it.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public abstract class BaseWindow extends PopupWindow {

    private enum Operation {
        None,
        Back,
        Hide
    }

    /**
     * Returns null for any id that has no case here.
     */
    public static BaseWindow createWindowById(WindowId id) {
        switch (id) {
            case MainLogin:
                return new MainLoginWindow();
            case EmailLogin:
                return new EmailLoginWindow();
            case Register:
                return new RegisterWindow();
            case BindAccount:
                return new BindAccountWindow();
            case BindAccountWithEmail:
                return new BindAccountWithEmailWindow();
            case ResetPassword:
                return new ResetPasswordWindow();
            case ChangePassword:
                return new ChangePasswordWindow();
            case SwitchAccount:
                return new SwitchAccountWindow();
            case UserCenter:
                return new UserCenterWindow();
            case SwitchToBoundAccount:
                return new SwitchToBoundAccountWindow();
            case AccountMismatch:
                return new AccountMismatchWindow();
            default:
                return null;
        }
    }

    private View view;
    protected WindowId id;

    /**
     * Reason for the pending dismiss; None means the dismiss did not come from back() or hide().
     */
    private Operation operation;

    public BaseWindow(View view, WindowId id) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.view = view;
        this.id = id;
        this.operation = Operation.None;

        Activity activity = ContextUtils.getCurrentActivity();
        Configuration config = activity.getResources().getConfiguration();
        BlurMaskFilter filter;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Landscape shrinks the content to 95% width and uses blur radius 1; portrait keeps full
        // scale with radius 5.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setScaleX(0.95f);
            filter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
        } else {
            filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        }
        paint.setMaskFilter(filter);

        // apply background blur
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // Touches outside the content view's hit rectangle return true and are consumed, so they
        // are ignored; touches inside pass through normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                BaseWindow.this.view.getHitRect(rect);
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }
                return false;
            }
        });

        ImageButton backButton = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "com_caltanix_sdk_account_back_button"));
        if (backButton != null) {
            // Stack size is read once, at construction: with an empty stack the back button is
            // hidden and gets no listener.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        back();
                    }
                });
            }
        }
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * Subclasses return true to let back() close the window even when it is the only one on the
     * stack.
     */
    protected boolean canBeClosedByUser() {
        return false;
    }

    protected void back() {
        // With one window on the stack and no override, nothing happens and the window stays open.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    protected void hide() {
        setOperation(Operation.Hide);
        this.dismiss();
    }

    public void reload() {}

    @Override
    public void dismiss() {
        // Only a dismiss with a recorded reason really closes the popup and resets the reason; any
        // other dismiss becomes a back request.
        if (!this.operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            this.back();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs reload after every show, so subclasses refresh their content each time the window
        // appears.
        reload();
    }
}
