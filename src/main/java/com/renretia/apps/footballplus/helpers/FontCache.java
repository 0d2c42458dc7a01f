package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Keeps each asset font once it is loaded. A font that fails to load is not kept, and the
 * exception reaches the caller.
 */
public class FontCache {

    private static final HashMap<String, Typeface> _fonts = new HashMap<>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = _fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            _fonts.put(name, typeface);
        }
        return typeface;
    }
}
