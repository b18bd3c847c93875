/*
 * Runs, at most once per loaded class, a no-argument onCreate method of a class whose name is read
 * from the metadata key gsdk_replay_edit_process_callback, found and called by reflection.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReplaySubProcessInitCallback {
    private static boolean sIsInvokeCallback;

    public static void onCreate(Context context){
        //保证只执行一次
        synchronized (ReplaySubProcessInitCallback.class){
            if(sIsInvokeCallback){
                return;
            }
            sIsInvokeCallback = true;
        }

        String className = MetaUtil.INSTANCE.parseStringInMeta(context,"gsdk_replay_edit_process_callback");
        try{
            Method method = reflectOnCreateMethod(className);
            if(method != null){
                // Invoking with a null receiver works only for a static method; any failure is
                // printed and swallowed.
                method.invoke(null);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private static Method reflectOnCreateMethod(String className){
        try{
            // A null or empty name, an unknown class or a missing method all yield null, so
            // nothing is invoked; getDeclaredMethod finds only methods declared on that class, not
            // inherited ones.
            if(!TextUtils.isEmpty(className)){
                Class clazz = Class.forName(className);
                return clazz.getDeclaredMethod("onCreate");
            }
        }catch (Throwable t){

        }
        return null;
    }
}
