/*
 * Reads the app's first signing certificate, reduces it to the decimal text of its String
 * hashCode, and compares that with a fixed stored value. A mismatch schedules the process to exit
 * after a random delay, while an unreadable signature skips the check.
 */
package com.torrotor.hbdq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class SignatureGuard {
    private static String signatureHashCode = "1064545897";
    private static String detectSignature(Context context) {
        Signature[] signatures;
        try {
            // Any lookup failure is caught and turned into null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }

            signatures = packageInfo.signatures;
        } catch (Exception e) {
            return null;
        }

        if (signatures == null || signatures[0] == null) {
            return null;
        }

        return signatures[0].toCharsString();
    }

    public static void checkSignature(Context context) {
        // A null from detectSignature stays null here, so no comparison is made.
        String hashCode = detect_signatureString(detectSignature(context));
        if (hashCode != null) {
            boolean error = hashCode.equals(signatureHashCode);
            // nextInt(5) yields 0 to 4, so a roll of 3 gives (3+2)*1000 = 5000 ms.
            if (error == false) {
                //签名不一致时，随机延迟2到6秒后退出
                int randomDelay = (new Random().nextInt(5) + 2) * 1000;
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //关闭应用,杀死进程
                        System.exit(0);
                    }
                }, randomDelay);
            }
        }
    }

    private static String detect_signatureString(String detectString) {
        // String.hashCode is a 32-bit int, so the text may carry a leading minus sign.
        return detectString == null ?null:String.valueOf(detectString.hashCode());
    }
}
