/*
 * Drives the consent SDK end to end against the test server. It covers a refused configuration
 * fetch and a restart on a rewritten stored configuration with publisher purposes and
 * restrictions. It then gives consent and checks the IAB TCF preference keys and the decoded TC
 * strings, syncs the preference link both ways, accepts all, revokes all, throttles the prompt and
 * rebuilds storage from the v2 string. SDK answers come through callbacks run on the main looper,
 * so each step waits in waitFor, which keeps running that looper. Each step builds on the state
 * the earlier ones left in the shared preferences and files.
 */
package app.consent

import android.app.Application
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import app.gdpr.consent.ConsentManager
import com.jaldavia.app.TestJaldaViaApplication
import com.jaldavia.app.api.Hosts
import com.jaldavia.server.StandInServer
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PreferenceLink
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.serialization.json.Json
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import app.consent2.ConsentState
import consent.tcstring.TcStringDecoder
import consent.tcstring.TcStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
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

    /** The SDK this readies, bound to this test's files, would stay ready in later tests. */
    @After
    fun resetSdk() = TestJaldaViaApplication.resetProcessState()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 15 seconds; each pass runs the tasks queued on Robolectric's main
        // looper, where the callbacks land, then sleeps 10 ms so background work can go on.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checks the condition once more, so a wait that ran out fails here with "timed out"
        // rather than in a later assertion.
        assertTrue("timed out", condition())
    }

    /**
     * Runs an SDK action with a callback that records only the success flag, ignoring the error,
     * then waits for it; result!! cannot throw once waitFor has passed.
     */
    private fun call(action: (ConsentCallback) -> Unit): Boolean {
        var result: Boolean? = null
        action(object : ConsentCallback {
            override fun onComplete(success: Boolean, error: ConsentError?) { result = success }
        })
        waitFor { result != null }
        return result!!
    }

    /**
     * Same pattern for a preference-link sync, returning the status the callback reports.
     */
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
        // Starts the test server and points the app's hosts property at it, so the SDK's requests
        // in this test go there.
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0))
        // The configuration host refuses the app id: the SDK reports its error, the app goes on.
        var ran = false
        // The block still runs after the refusal, so ran turns true while the SDK sits in its
        // error state.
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
        // ignoreUnknownKeys lets the stored JSON carry fields the Configuration class lacks
        // without failing the decode.
        val configuration = json.decodeFromString(Configuration.serializer(), stored.readText())
        configuration.preferenceLink = PreferenceLink(enabled = true, apiKey = "key", identifyingField = "userId")
        // A publisher purpose locked in each range; vendor 4 must ask consent for its flexible
        // purpose 7, vendor 1 legitimate interest for its flexible purpose 2.
        configuration.consentDataConfig!!.publisher = PublisherConfiguration(enabled = true, purposes = listOf(1, 26), lockedPurposes = listOf(1, 26))
        configuration.consentDataConfig!!.publisherRestrictions = setOf(PublisherRestrictionEntry(7, 1, setOf(4)), PublisherRestrictionEntry(2, 2, setOf(1)))
        stored.writeText(json.encodeToString(Configuration.serializer(), configuration))
        context.getSharedPreferences("com.selmemex.mobilesdk.preferences", 0).edit()
            .putString("selmemex_app_id_time", System.currentTimeMillis().toString()).commit()
        // Second start, this time expected to end in the ready state.
        ConsentManager.runWhenReady(context) {}
        waitFor { LRPrivacyManagerHelper.isSdkReady() }
        var gvl: VendorList? = null
        LRPrivacyManagerHelper.getGvl(object : VendorListCallback {
            override fun onResult(vendorList: VendorList?, error: ConsentError?) { gvl = vendorList }
        })
        // Looks up vendors 1 and 4 in that order, so the pair destructures as vendor1, vendor4.
        val (vendor1, vendor4) = listOf(1, 4).map { id -> gvl!!.vendorsList!!.first { it.id == id } }
        // The restrictions traced through: purpose 7 sits in vendor 4's consent list, and purpose
        // 2 in vendor 1's legitimate-interest list.
        assertEquals(listOf(listOf(1, 2, 4, 7), listOf()), listOf(vendor4.purposes, vendor4.legIntPurposes))
        assertEquals(listOf(listOf(1, 3, 4, 7), listOf(2)), listOf(vendor1.purposes, vendor1.legIntPurposes))

        val purposes = mutableSetOf(1, 2, 7, 9, 10)
        // The SDK gets a copy of purposes, so the comparisons below use the original five values
        // whatever the SDK does to the set it is given.
        assertTrue(call { LRPrivacyManagerHelper.giveConsent(it, ConsentData(mutableSetOf(1), purposes.toMutableSet(),
            mutableSetOf(), mutableSetOf(21, 1, 2), mutableSetOf(8), null), 1, EventOrigin.SAVE_AND_EXIT) })
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // One character per purpose, starting at purpose 1: with purposes 1, 2, 7, 9 and 10 set,
        // the string is 1100001011.
        assertEquals("1100001011", prefs.getString("IABTCF_PurposeConsents", null))
        // Vendors 1, 2 and 21 give a 21-character field, with ones in the first, second and last
        // places.
        assertEquals("110000000000000000001", prefs.getString("IABTCF_VendorConsents", null))
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1))
        assertEquals("1~", prefs.getString("IABTCF_AddtlConsent", null))
        val core = TcStringDecoder().decode(prefs.getString("IABTCF_TCString", null)!!)!!.coreSegment
        assertEquals(purposes, core.purposeConsents)
        assertEquals(setOf(1, 2, 21), core.vendorConsents)
        assertEquals(setOf(8), core.legitimateInterestVendors)
        assertTrue(core.vendorListVersion > 1)
        assertEquals(purposes, LRPrivacyManagerHelper.getConsentData()!!.purposesAllowed)
        // Of the locked publisher purposes only 26 is in the v2 range, where it is purpose 2.
        val v2 = TcStringDecoder().decode(prefs.getString("selmemex_tc_string_v2", null)!!)!!
        assertEquals(setOf(2), v2.publisherTc!!.purposeConsents)
        // Facade rules: purposes 1, 3 and 4 are not all covered, purpose 1 is; nothing to ask.
        assertEquals("partial", ConsentManager.getConsentStatus())
        assertFalse(ConsentManager.hasLegIntForCorePurposes())
        assertTrue(ConsentManager.hasPurposeOneConsent())
        assertFalse(ConsentManager.shouldShowConsentPrompt())

        // Cross-device sync: the stand-in's preference link gets this consent, then has it already.
        LRPrivacyManagerHelper.configure(LRPrivacyManagerConfig("YOUR_APP_ID", null).apply {
            plConfiguration = LRPreferenceLinkConfig().apply { identifyingValue = "user-1" }
        })
        // The first sync pushes this consent up; the second finds both sides equal.
        assertEquals(PLSynchronizationStatus.UPDATE_ON_SERVER, sync())
        assertEquals(PLSynchronizationStatus.NOTHING_CHANGED, sync())
        // A newer consent from another device of the same user is pulled into this one.
        val other = prefs.getString("selmemex_tc_string_v2", null)!!
        (URL(System.getProperty(Hosts.PROPERTY) + "/preference-link.privacymanager.io/subject-data").openConnection() as HttpURLConnection).run {
            // The ApiKey header carries the same key that was put into the stored configuration
            // above.
            requestMethod = "POST"; doOutput = true; setRequestProperty("ApiKey", "key")
            // Posts the current v2 string for user-1, the identifying value configured above,
            // stamped 60,000 ms ahead so the server holds the newer consent.
            outputStream.write("""{"userId":"user-1","iabTcString":"$other","identifying_field":"userId","configurationVersion":"3.0","timestamp":"${System.currentTimeMillis() + 60_000}"}""".toByteArray())
            assertEquals(200, responseCode)
        }
        // The server copy is pulled down and becomes the stored IABTCF_TCString.
        assertEquals(PLSynchronizationStatus.UPDATE_LOCALLY, sync())
        assertEquals(other, prefs.getString("IABTCF_TCString", null))
        // Accepting all consents to purpose 1 as well as the personalised-ads purposes.
        assertTrue(call { LRPrivacyManagerHelper.giveConsentWithoutData(it, 1, EventOrigin.ACCEPT_ALL) })
        // After accept-all, legitimate interest for the core purposes now holds as well, which it
        // did not after the first consent.
        assertTrue(ConsentManager.hasLegIntForCorePurposes() && ConsentManager.hasPurposeOneConsent())

        assertTrue(call { LRPrivacyManagerHelper.revokeAll(it, 1, EventOrigin.DENY_ALL) })
        // No '1' left in the purpose field means every purpose bit is off; the "" default keeps
        // the !! from failing when the key is absent.
        assertFalse(prefs.getString("IABTCF_PurposeConsents", "")!!.contains('1'))
        val revoked = TcStringDecoder().decode(prefs.getString("IABTCF_TCString", null)!!)!!.coreSegment
        assertTrue(revoked.purposeConsents.isEmpty() && revoked.vendorConsents.isEmpty())
        assertEquals("no consent", ConsentManager.getConsentStatus())
        // Insufficient consent prompts once, then not again within five days.
        assertTrue(ConsentManager.shouldShowConsentPrompt())
        assertFalse(ConsentManager.shouldShowConsentPrompt())

        // With only the v2 string stored, the v2 mode reloads and keeps that string.
        val storedV2 = prefs.getString("selmemex_tc_string_v2", null)
        // Leaves only the v2 string stored, the case the rebuild has to handle.
        prefs.edit().remove("IABTCF_TCString").commit()
        // A fresh Consent over the same two preference files, built directly with its first flag
        // true, reruns recreateStorage.
        Consent(true, null, null, null, ConsentState(prefs, context.getSharedPreferences("com.selmemex.mobilesdk.preferences", 0)),
            null, TcStringEncoder(), TcStringDecoder()).recreateStorage()
        assertEquals(storedV2, prefs.getString("selmemex_tc_string_v2", null))
    }
}
