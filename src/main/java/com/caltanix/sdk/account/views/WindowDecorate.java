/*
 * Adds pressed-state feedback to account window widgets through touch listeners, and places a
 * named drawable to the left of a TextView's text. A decorated button fades to 70% alpha and moves
 * down by a given distance while pressed. A decorated TextView shows its text underlined while
 * pressed. Both listeners restore the normal look on release, on cancel, or when a later event
 * falls outside the view, and both return false so the view's own click handling still gets the
 * touch.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

class WindowDecorate {

    /**
     * The restore steps undo the shift only when translationY equals distance exactly, so the
     * button must start at translation 0. With distance 4, ACTION_DOWN moves it from 0 to 4, and
     * ACTION_UP brings it back to 0.
     */
    public static void decorButtonStyle(@NonNull final Button button, final float distance) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setAlpha(0.7f);
                        button.setTranslationY(button.getTranslationY() + distance);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // After a drag outside has already moved the button back, the offset is no
                        // longer distance, so this skip stops a second restore.
                        if (button.getTranslationY() != distance) {
                            break;
                        }

                        button.setAlpha(1.0f);
                        button.setTranslationY(button.getTranslationY() - distance);
                        break;

                    default:
                        // Leaving the button while pressed restores its normal state
                        if (!isTouchOuter(event, button, distance)) {
                            break;
                        }

                        button.setAlpha(1.0f);
                        button.setTranslationY(button.getTranslationY() - distance);
                        break;
                }

                return false;
            }
        });
    }

    public static void decorViewText(@NonNull final TextView decoratedView) {
        // The text is captured once, when this method runs. Text set on the view later is replaced
        // by this captured value on the next release.
        final CharSequence originalText = decoratedView.getText();

        decoratedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        decoratedView.setText(Html.fromHtml("<u>" + originalText + "</u>"));
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        decoratedView.setText(originalText);
                        break;

                    default:
                        // Leaving the view while pressed removes the underline
                        if (!isTouchViewOuter(v, event)) {
                            break;
                        }

                        decoratedView.setText(originalText);
                        break;
                }

                return false;
            }
        });
    }

    public static void decorateViewDrawable(@NonNull TextView textView, int width, int height, @NonNull String fileName
    ) {
        Activity activity = ContextUtils.getCurrentActivity();
        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, fileName));
        // setCompoundDrawables draws the drawable with its own bounds, so the width and height
        // must be set here or the icon keeps whatever bounds it already had.
        drawable.setBounds(0, 0, width, height);
        textView.setCompoundDrawables(drawable,null,null,null);
    }

    /**
     * getX and getY are relative to the view, so a point outside 0..width or 0..height means the
     * finger has left it. With width 200, an x of -5 or 210 counts as outside. The pressed offset
     * is also required, so the restore runs only once per press.
     */
    private static boolean isTouchOuter(MotionEvent event, View view, float distance) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float x = event.getX();
        final float y = event.getY();

        return view.getTranslationY() == distance && (x < 0 || x > width || y < 0 || y > height);
    }

    private static boolean isTouchViewOuter(View view, MotionEvent event) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float x = event.getX();
        final float y = event.getY();

        return (x < 0 || x > width || y < 0 || y > height);
    }

}
