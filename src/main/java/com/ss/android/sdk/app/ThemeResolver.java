package com.ss.android.sdk.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.ss.android.newmedia.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a day resource to its night one: the resource of the same type named with the suffix
 * "_night" (colour "ssxinzi1" gives "ssxinzi1_night"). A resource without a night one is used
 * in both modes. The names are read once from the app's R class.
 * <p>
 * The screens call the lookup by several names (resolve, getResId, getThemedResId...); they all
 * do the same.
 */
public final class ThemeResolver {

    private static final Class<?>[] TYPES = {R.color.class, R.drawable.class, R.dimen.class};
    private static Map<Integer, Integer> nightIds;

    private ThemeResolver() {
    }

    private static synchronized Map<Integer, Integer> nightIds() {
        if (nightIds == null) {
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            for (Class<?> type : TYPES) {
                Map<String, Integer> byName = new HashMap<String, Integer>();
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                        try {
                            byName.put(field.getName(), field.getInt(null));
                        } catch (IllegalAccessException e) {
                            // a field that cannot be read has no night variant
                        }
                    }
                }
                for (Map.Entry<String, Integer> entry : byName.entrySet()) {
                    Integer night = byName.get(entry.getKey() + "_night");
                    if (night != null) {
                        map.put(entry.getValue(), night);
                    }
                }
            }
            nightIds = map;
        }
        return nightIds;
    }

    /**
     * The resource to use in the given mode; 0 stays 0. A small positive value that is no
     * resource id is a theme index (of the detail page) and gives the detail page's background
     * colour.
     */
    public static int resolve(int resId, boolean nightMode) {
        if (resId == 0) {
            return 0;
        }
        if ((resId >>> 24) == 0) {
            resId = R.color.detail_activity_bg_color;
        }
        if (!nightMode) {
            return resId;
        }
        Integer night = nightIds().get(resId);
        return night != null ? night : resId;
    }

    public static int getResId(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int getResourceId(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int getThemedResId(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int getThemedResource(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int getThemedDrawable(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int resolveForTheme(int resId, boolean nightMode) {
        return resolve(resId, nightMode);
    }

    public static int resolveTheme(int themeIndex, boolean nightMode) {
        return resolve(themeIndex, nightMode);
    }

    public static int getColor(Context context, int resId, boolean nightMode) {
        return context.getResources().getColor(resolve(resId, nightMode));
    }

    public static int getThemedColor(Context context, int resId, boolean nightMode) {
        return getColor(context, resId, nightMode);
    }

    public static int resolveColor(Context context, int resId, boolean nightMode) {
        return getColor(context, resId, nightMode);
    }

    public static ColorStateList getColorStateList(Context context, int resId, boolean nightMode) {
        return context.getResources().getColorStateList(resolve(resId, nightMode));
    }

    public static ColorStateList getTextColor(Context context, int resId, boolean nightMode) {
        return getColorStateList(context, resId, nightMode);
    }

    public static ColorStateList getThemedTextColor(Context context, int resId, boolean nightMode) {
        return getColorStateList(context, resId, nightMode);
    }

    public static Drawable getDrawable(Context context, int resId, boolean nightMode) {
        return context.getResources().getDrawable(resolve(resId, nightMode));
    }

    public static Drawable getThemedDrawable(Context context, int resId, boolean nightMode) {
        return getDrawable(context, resId, nightMode);
    }

    public static Drawable resolveDrawable(Context context, int resId, boolean nightMode) {
        return getDrawable(context, resId, nightMode);
    }
}
