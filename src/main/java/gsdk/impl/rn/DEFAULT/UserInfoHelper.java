package gsdk.impl.rn.DEFAULT;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

/** The signed-in user's region and secret uid, as the account module stores them. */
public class UserInfoHelper {
    static final String FILE = "gsdk_user_info";

    private static SharedPreferences prefs() {
        return ModuleManager.INSTANCE.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getServerRegion() {
        return prefs().getInt("server_region", 0);
    }

    public static String getSecretUid() {
        return prefs().getString("secret_uid", "");
    }
}
