/*
 * Robolectric tests for SignatureGuard.checkSignature: a foreign signer must cause one main-looper
 * task scheduled 2 to 6 seconds ahead, while a signature that cannot be read must schedule
 * nothing.
 */
package com.torrotor.hbdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureGuardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Absolute uptime of the earliest queued main-looper task; the second test expects zero when
     * the queue is empty.
     */
    private long nextTaskTime() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    @Test
    public void foreignSignerPostsExitIn2To6Seconds() {
        // Overwrites the package record's signatures so the guard reads a signer it does not
        // expect.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        SignatureGuard.checkSignature(context);
        // Turns the absolute time into a delay, e.g. a task at uptime plus 3000 gives 3000, inside
        // the inclusive bounds.
        long delay = nextTaskTime() - SystemClock.uptimeMillis();
        assertTrue(delay >= 2000 && delay <= 6000);
    }

    @Test
    public void unreadableSignaturePostsNothing() {
        SignatureGuard.checkSignature(context);
        // Reports a package name that is not installed, so the signature lookup fails.
        SignatureGuard.checkSignature(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "not.installed";
            }
        });
        assertEquals(0, nextTaskTime());
    }
}
