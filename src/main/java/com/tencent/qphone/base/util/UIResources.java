/*
 * Resolves resources by name in the context's own package through Resources.getIdentifier, so
 * callers need no compile-time R ids. Each getter returns null when the name resolves to id 0,
 * which getIdentifier gives for an unknown name.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class UIResources {
    private final Context ctx;
    private final Resources res;
    private final String packageName;

    public UIResources(Context ctx) {
        this.ctx = ctx;
        res = ctx.getResources();
        packageName = ctx.getPackageName();
    }

    public View findViewById(View root, String idName) {
        // The id is looked up by name, then searched only within root's subtree.
        int id = res.getIdentifier(idName, "id", packageName);
        return id == 0 ? null : root.findViewById(id);
    }

    public Drawable getDrawable(String idName) {
        int id = getResId(idName, "drawable");
        return id == 0 ? null : res.getDrawable(id);
    }

    public View getLayout(String idName) {
        int id = getResId(idName, "layout");
        // Inflated with no parent, so the root's layout params are not applied until the caller
        // attaches it.
        return id == 0 ? null : View.inflate(ctx, id, null);
    }

    public int getResId(String idName, String defType) {
        return res.getIdentifier(idName, defType, packageName);
    }

    public String getString(String idName) {
        int id = getResId(idName, "string");
        return id == 0 ? null : res.getString(id);
    }
}
