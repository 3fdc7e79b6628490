package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * SuperDialog
 * A simple OK / Cancel alert shown on an Activity. The listener learns which button was pressed.
 */
public class SuperDialog {

    private static final int REQUEST_CODE = 0;

    public interface onDialogClickListener {
        void click(boolean yes, int requestCode);
    }

    private final Activity activity;
    private String title;
    private String content;
    private onDialogClickListener listener;

    public SuperDialog(Activity activity) {
        this.activity = activity;
    }

    public SuperDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SuperDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public SuperDialog setListener(onDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                notifyClick(true);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                notifyClick(false);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void notifyClick(boolean yes) {
        if (listener != null) {
            listener.click(yes, REQUEST_CODE);
        }
    }
}
