/*
 * Checks under Robolectric that the application starts without its SDKs until the agreement flag
 * is stored, and that a second onCreate with the flag set initialises them.
 */
package com.eltaria;

import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EltariaApplicationTest {

    /**
     * Initialisation is detected by a captured log entry under tag cpd with exactly that message.
     */
    private static boolean sdkInitialised() {
        return ShadowLog.getLogsForTag("cpd").stream().anyMatch(l -> "初始化".equals(l.msg));
    }

    @Test
    public void startsWithoutSdksUntilTheAgreementIsAccepted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EltariaApplication);
        assertFalse(SpHelper.INSTANCE.isAcceptAgreement());
        assertFalse(sdkInitialised());
        assertEquals("", AppIdUtil.getAppId());

        SpHelper.INSTANCE.setAcceptAgreement(true);
        try {
            // onCreate is called again by hand, since Robolectric already ran it once before the
            // test with the flag unset.
            RuntimeEnvironment.getApplication().onCreate();
            assertTrue(sdkInitialised());
        } finally {
            SpHelper.INSTANCE.setAcceptAgreement(false);  // the stored flag outlives this test
        }
    }
}
