/*
 * Looks up a resource id by type and name in the host app's package, returning 0 when it is
 * absent.
 */
package com.dalvarex.gp.utils;

import android.content.Context;

/**
 * Description : 按名字查找游戏包中的资源id
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
