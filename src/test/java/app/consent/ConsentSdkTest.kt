package app.consent

import android.app.Application
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import app.gdpr.consent.ConsentManager
import com.jaldavia.app.api.Hosts
import com.jaldavia.server.StandInServer
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PreferenceLink
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.serialization.json.Json
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import consent.tcstring.TcStringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The consent SDK through its facade, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentSdkTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private fun call(action: (ConsentCallback) -> Unit): Boolean {
        var result: Boolean? = null
        action(object : ConsentCallback {
            override fun onComplete(success: Boolean, error: ConsentError?) { result = success }
        })
        waitFor { result != null }
        return result!!
    }

    private fun sync(): PLSynchronizationStatus {
        var result: PLSynchronizationStatus? = null
        LRPrivacyManagerHelper.syncPreferenceLink(null, object : PreferenceSyncCallback {
            override fun onSyncResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: ConsentError?) {
                result = status
            }
        })
        waitFor { result != null }
        return result!!
    }

    @Test
    fun licenceRefusalThenConsentGivenStoredAndRevoked() {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0))
        // The configuration host refuses the app id: the SDK reports its error, the app goes on.
        var ran = false
        ConsentManager.runWhenReady(context) { ran = true }
        waitFor { ran }
        assertEquals(CmpStatus.ERROR.name, LRPrivacyManagerHelper.getSdkState())
        assertFalse(LRPrivacyManagerHelper.isSdkReady())
        assertFalse(ConsentManager.shouldShowConsentPrompt())
        assertEquals("unknown", ConsentManager.getConsentStatus())

        // Behind the check: the state after a good configuration fetch a moment ago, a configuration
        // with the preference link on.
        val stored = File(context.filesDir, "gdpr-mobile-selmemex.json")
        val json = Json { ignoreUnknownKeys = true }
        val configuration = json.decodeFromString(Configuration.serializer(), stored.readText())
        configuration.preferenceLink = PreferenceLink(enabled = true, apiKey = "key", identifyingField = "userId")
        stored.writeText(json.encodeToString(Configuration.serializer(), configuration))
        context.getSharedPreferences("com.selmemex.mobilesdk.preferences", 0).edit()
            .putString("selmemex_app_id_time", System.currentTimeMillis().toString()).commit()
        ConsentManager.runWhenReady(context) {}
        waitFor { LRPrivacyManagerHelper.isSdkReady() }

        val purposes = mutableSetOf(1, 2, 7, 9, 10)
        assertTrue(call { LRPrivacyManagerHelper.giveConsent(it, ConsentData(mutableSetOf(1), purposes.toMutableSet(),
            mutableSetOf(), mutableSetOf(21, 1, 2), mutableSetOf(8), null), 1, EventOrigin.SAVE_AND_EXIT) })
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("1100001011", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("110000000000000000001", prefs.getString("IABTCF_VendorConsents", null))
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1))
        assertEquals("1~", prefs.getString("IABTCF_AddtlConsent", null))
        val core = TcStringDecoder().decode(prefs.getString("IABTCF_TCString", null)!!)!!.coreSegment
        assertEquals(purposes, core.purposeConsents)
        assertEquals(setOf(1, 2, 21), core.vendorConsents)
        assertEquals(setOf(8), core.legitimateInterestVendors)
        assertTrue(core.vendorListVersion > 1)
        assertEquals(purposes, LRPrivacyManagerHelper.getConsentData()!!.purposesAllowed)
        // Facade rules: purposes 1, 3 and 4 are not all covered, purpose 1 is; nothing to ask.
        assertEquals("partial", ConsentManager.getConsentStatus())
        assertFalse(ConsentManager.hasLegIntForCorePurposes())
        assertTrue(ConsentManager.hasPurposeOneConsent())
        assertFalse(ConsentManager.shouldShowConsentPrompt())

        // Cross-device sync: the stand-in's preference link gets this consent, then has it already.
        LRPrivacyManagerHelper.configure(LRPrivacyManagerConfig("YOUR_APP_ID", null).apply {
            plConfiguration = LRPreferenceLinkConfig().apply { identifyingValue = "user-1" }
        })
        assertEquals(PLSynchronizationStatus.UPDATE_ON_SERVER, sync())
        assertEquals(PLSynchronizationStatus.NOTHING_CHANGED, sync())
        // A newer consent from another device of the same user is pulled into this one.
        val other = prefs.getString("selmemex_tc_string_v2", null)!!
        (URL(System.getProperty(Hosts.PROPERTY) + "/preference-link.privacymanager.io/subject-data").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("ApiKey", "key")
            outputStream.write("""{"userId":"user-1","iabTcString":"$other","identifying_field":"userId","timestamp":"${System.currentTimeMillis() + 60_000}"}""".toByteArray())
            assertEquals(200, responseCode)
        }
        assertEquals(PLSynchronizationStatus.UPDATE_LOCALLY, sync())
        assertEquals(other, prefs.getString("IABTCF_TCString", null))

        assertTrue(call { LRPrivacyManagerHelper.revokeAll(it, 1, EventOrigin.DENY_ALL) })
        assertFalse(prefs.getString("IABTCF_PurposeConsents", "")!!.contains('1'))
        val revoked = TcStringDecoder().decode(prefs.getString("IABTCF_TCString", null)!!)!!.coreSegment
        assertTrue(revoked.purposeConsents.isEmpty() && revoked.vendorConsents.isEmpty())
        assertEquals("no consent", ConsentManager.getConsentStatus())
        // Insufficient consent prompts once, then not again within five days.
        assertTrue(ConsentManager.shouldShowConsentPrompt())
        assertFalse(ConsentManager.shouldShowConsentPrompt())
    }
}
