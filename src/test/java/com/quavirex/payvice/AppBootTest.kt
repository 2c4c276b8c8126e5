package com.quavirex.payvice

import com.onesignal.OneSignal
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What App.onCreate starts. */
@RunWith(RobolectricTestRunner::class)
class AppBootTest {
    @Test
    fun oneSignalStartedAtBootBuildsItsInAppMessageController() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // the controller OneSignal's boot thread builds: NoClassDefFoundError without the old support library's classes
        assertNull(OneSignal.getTriggerValueForKey("screen"))
    }
}
