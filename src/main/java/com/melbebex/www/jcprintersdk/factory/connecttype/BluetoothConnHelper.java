/*
 * Classifies printers by Bluetooth name and holds a reflective cleanup step for activity lifecycle
 * callbacks. getDeviceType sorts a name into a coarse category by regular expressions and
 * prefixes, and getDeTonggerDeviceType maps names of the same families to numeric model codes.
 * Both are static and share no state. An instance only owns a main-thread Handler, which delays
 * the callback removal.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothConnHelper {
    public static final String TAG = "BluetoothConnHelper";
    /**
     * Bound to the main looper, so the delayed removal runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 根据蓝牙名称判断是哪一种蓝牙协议
     *
     * @param bluetoothName 蓝牙名称
     * @return 设备类型，未匹配时为0
     */
    public static int getDeviceType(String bluetoothName) {
        // The patterns are case-insensitive and checked in order, first match wins, and a null
        // name throws. For example "T2-12345678" matches detongNamePattern4 and returns 2, so the T2 prefix test
        // below only catches names detongNamePattern4 rejects.
        Pattern detongNamePattern1 = Pattern.compile("^B[1]{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Matcher detongNameMatcher1 = detongNamePattern1.matcher(bluetoothName);
        Pattern detongNamePattern2 = Pattern.compile("^B[5][0][a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Matcher detongNameMatcher2 = detongNamePattern2.matcher(bluetoothName);
        Pattern detongNamePattern3 = Pattern.compile("^U\\d{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Matcher detongNameMatcher3 = detongNamePattern3.matcher(bluetoothName);
        Pattern detongNamePattern4 = Pattern.compile("^[ST]\\d-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Matcher detongNameMatcher4 = detongNamePattern4.matcher(bluetoothName);
        Pattern detongNamePattern5 = Pattern.compile("^JC-M[9][0]-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Matcher detongNameMatcher5 = detongNamePattern5.matcher(bluetoothName);
        if (detongNameMatcher1.matches() || detongNameMatcher2.matches() || detongNameMatcher3.matches() || detongNameMatcher4.matches() || detongNameMatcher5.matches()) {
            return 2;
        }
        Pattern zicoxNamePattern = Pattern.compile("^B[3]_\\d{4,6}$", Pattern.CASE_INSENSITIVE);
        Matcher zicoxNameMatcher = zicoxNamePattern.matcher(bluetoothName);
        if (zicoxNameMatcher.matches()) {
            return 1;
        }
        Pattern unsupportedNamePattern = Pattern.compile("^RF-BHS", Pattern.CASE_INSENSITIVE);
        Matcher unsupportedNameMatcher = unsupportedNamePattern.matcher(bluetoothName);
        // matches() needs the whole name to match, so despite the ^ anchor only a name equal to
        // RF-BHS, in any letter case, returns 4.
        if (unsupportedNameMatcher.matches()) {
            return 4;
        }
        // Unlike the patterns above, these prefix tests are case-sensitive, so "btp-1" returns 0.
        if (bluetoothName.startsWith("T2") || bluetoothName.startsWith("BTP")) {
            return 3;
        }
        return 0;
    }

    /**
     * 代通者判断是哪款机型
     *
     * @param bluetoothName 蓝牙名称
     * @param type 未匹配时返回的类型
     * @return type
     */
    public static int getDeTonggerDeviceType(String bluetoothName, int type) {
        // String.matches is case-sensitive here, so "s1-12345678" gets the passed type back even
        // though getDeviceType accepts it. Branches are tried in order; for example "S2A-12345678"
        // yields 51459.
        if (bluetoothName.matches("^S[1][a-zA-Z]?-\\d{8,12}$")) {
            type = 51458;
        } else if (bluetoothName.matches("^S[2][a-zA-Z]?-\\d{8,12}$")) {
            type = 51459;
        } else if (bluetoothName.matches("^S[3][a-zA-Z]?-\\d{8,12}$")) {
            type = 51460;
        } else if (bluetoothName.matches("^B[5][0]-\\d{8,12}$")) {
            type = 51713;
        } else if (bluetoothName.matches("^B[5][0][W]?-\\d{8,12}$")) {
            type = 51714;
        } else if (bluetoothName.matches("^B[1]{2}[a-zA-Z]?-\\d{8,12}$")) {
            type = 51457;
        } else if (bluetoothName.matches("^[T][6]-\\d{8,12}$")) {
            type = 51715;
        } else if (bluetoothName.matches("^[T][7]-\\d{8,12}$")) {
            type = 51717;
        } else if (bluetoothName.matches("^[T][8]-\\d{8,12}$")) {
            type = 51718;
        } else if (bluetoothName.matches("^JC-M[9][0]-\\d{8,12}$")) {
            type = 51461;
        }
        return type;
    }

    /**
     * 延迟移除代通者SDK注册的Activity生命周期回调
     */
    private boolean keepConnectionInBackground() {
        // Returns true at once; the removal runs one second later on the main thread, and its
        // outcome is only logged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gets the running Application through the hidden
                    // ActivityThread.currentApplication method, then reads Application's private
                    // list of registered lifecycle callbacks by reflection.
                    Application currentApplication = (Application) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null, (Object[]) null);
                    Class<?> applicationClass = Class.forName("android.app.Application");
                    Field mActivityLifecycleCallbacksField = applicationClass.getDeclaredField("mActivityLifecycleCallbacks");
                    mActivityLifecycleCallbacksField.setAccessible(true);
                    ArrayList<Application.ActivityLifecycleCallbacks> mActivityLifecycleCallbacks = (ArrayList) mActivityLifecycleCallbacksField.get(currentApplication);
                    for (Application.ActivityLifecycleCallbacks mActivityLifecycleCallback : mActivityLifecycleCallbacks) {

                        // Only callbacks whose class canonical name equals this exact string are
                        // unregistered; anonymous and local classes have a null canonical name and
                        // are skipped by the first test.
                        if (mActivityLifecycleCallback.getClass().getCanonicalName() != null && mActivityLifecycleCallback.getClass().getCanonicalName().equals("com.dothantech.common.c")) {
                            PrintLog.info(TAG, "keepConnectionInBackground", "remove DETONG sdk activity lifecycle success");
                            currentApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
                        }
                    }

                } catch (Exception e) {
                    // Any reflection or cast failure ends up here and is written to the log file
                    // instead of being thrown.
                    LogFileUtils.e(TAG, "remove DETONG sdk activity lifecycle failed " + e.getMessage());
                }
            }
        }, 1000);
        return true;
    }
}
