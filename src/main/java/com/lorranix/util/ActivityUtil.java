/*
 * Static shortcuts for starting an activity by class and for pushing activities onto, or popping
 * them off, the stack kept by ScreenManager's activity manager.
 */
package com.lorranix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtil {
    
    public static final void startActivity(Context context, Class<?> cls){
         Intent intent = new Intent(context, cls);
         context.startActivity(intent);
    }
    
    public static void removeActivity(){
        // Pops whichever activity the manager reports as current, which is not necessarily the
        // caller.
        ScreenManager.getActivityManager().popActivity(ScreenManager.getActivityManager().currentActivity());
    }
    
    public static void addActivity(Activity act){
        ScreenManager.getActivityManager().pushActivity(act);
    }
    
    public static void removeAllActivity(){
        ScreenManager.getActivityManager().popAllActivity();
    }
}
