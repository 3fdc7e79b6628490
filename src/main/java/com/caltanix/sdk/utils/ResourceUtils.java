package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * ResourceUtils
 * Looks resources of the application package up by name. The id getters return 0 when the
 * resource does not exist.
 */
public class ResourceUtils implements Proguard {

    /**
     * Returns the string resource {@code name}.
     *
     * @throws Resources.NotFoundException when there is no such string
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            throw new Resources.NotFoundException("string resource not found: " + name);
        }
        return context.getResources().getString(id);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
