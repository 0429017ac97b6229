/*
 * Keeps a map from language code to parsed VendorList translations, filled from bundled
 * per-language JSON files and from one downloaded translation for the selected language.
 * checkTranslations runs the bundled load and the download concurrently on the IO dispatcher and
 * waits for both. It then stores the download under the selected language, replacing a bundled
 * entry with the same key. The companion helpers pick a language-specific topics list or
 * localization out of the configuration by reading a field named after the language code, falling
 * back to English when that lookup throws.
 */
package app.translations

import app.gdpr.api.ConsentApi
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import app.log.logWarning
import app.persistence.VendorListSource
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LangTopic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * @param retrofitClient needed to call APIs
 */
class TranslationsProvider(
  val retrofitClient: ConsentApi,
  private val vendorListSource: VendorListSource?,
) {
  /**
   * Bundled entries use lowercased two-letter keys, while checkTranslations stores the download
   * under selectedLanguage exactly as passed, so a code such as "de-AT" gets its own key.
   */
  var translations: MutableMap<String, VendorList?>? = mutableMapOf()

  /**
   * Loads the bundled translations of every supported language except English.
   */
  private suspend fun loadFallbackTranslations(configuration: Configuration?) {
    logDebug("Loading fallback translations...")
    // Each code is cut to its first two characters, then lowercased, so "DE_de" becomes "de" and
    // "EN" becomes "en" and is skipped; a null configuration or locale list loads nothing.
    configuration
      ?.supportedLocales
      ?.map { lang ->
        (if (lang.length > 2) lang.substring(0, 2) else lang).lowercase(Locale.getDefault())
      }
      ?.filter {
        it != "en"
      }
      ?.forEach {
        val fileName = "purposes-$it.json"
        // With no vendorListSource the result is null, and the key is still put into the map with
        // a null value.
        val translation = vendorListSource?.loadVendorList(fileName)

        translation?.parseVendorList()
        translations?.put(it, translation)
      }

    logDebug("Loading fallback translations finished.")
  }

  /**
   * Returns null for "en" without any network call, and also on an unsuccessful response or any
   * exception; otherwise returns the response body after parseVendorList.
   */
  private suspend fun getOnlineTranslations(
    selectedLanguage: String,
  ) = when (selectedLanguage) {
    "en" -> null
    else -> {
      logInfo("Fetching selected language translations...")
      try {
        // The request always uses at most two characters, so "fr-CA" fetches "fr".
        val selectedLanguageParsed = if (selectedLanguage.length > 2) {
          selectedLanguage.substring(0, 2)
        } else {
          selectedLanguage
        }

        val localization =
          retrofitClient.languageService.fetchPurposes(selectedLanguageParsed)

        logDebug("Localization: $localization")
        if (localization.isSuccessful) {
          localization.body()?.apply {
            parseVendorList()
          }
        } else {
          logError("Fetching selected language error. ${localization.message()}")
          null
        }
      } catch (e: Exception) {
        logError("Fetching selected language error. $e")
        null
      }
    }
  }

  /**
   * Loads the bundled translations and downloads the selected language in parallel,
   * then stores the downloaded translation in [translations].
   *
   * @param configuration needed to get all supported languages
   * @param selectedLanguage applied language code to load translation
   *
   * @return true if the job succeeded
   */

  suspend fun checkTranslations(configuration: Configuration, selectedLanguage: String) =
    withContext(Dispatchers.IO) {
      try {
        val localTranslationsJob = async {
          loadFallbackTranslations(configuration)
        }
        val onlineTranslationsJob = async {
          getOnlineTranslations(selectedLanguage)
        }
        localTranslationsJob.await()

        //assign current translations if everything went fine
        val onlineTranslationResult = onlineTranslationsJob.await()
        // English needs no download and yields true; any other language yields false when the
        // download is null, leaving only the bundled entry in place.
        if (selectedLanguage != "en") {
          if (onlineTranslationResult != null) {
            translations?.put(selectedLanguage, onlineTranslationResult)
          } else {
            return@withContext false
          }
        }
      } catch (e: Exception) {
        logError("Error occurred while getting translations. $e")
        return@withContext false
      }

      true
    }

  companion object {

    /**
     * Reads the field of topics whose name equals selectedLanguage, e.g. "de" reads field "de"; an
     * unknown name throws and falls back to the en list. A null topics object returns null from
     * the try, so the warning below runs only for a null configuration.
     */
    fun findTopics(selectedLanguage: String, configuration: Configuration?): List<LangTopic>? {
      if (configuration != null) {
        return try {
          configuration.topics?.let { topics ->
            val topicsField = topics.javaClass.getDeclaredField(selectedLanguage)
            topicsField.isAccessible = true
            topicsField.get(topics) as List<LangTopic>?
          }
        } catch (e: Exception) {
          logWarning("Topics not available. ${e.localizedMessage}")
          configuration.topics?.en
        }
      }
      logWarning("Topics not available.")
      return null
    }

    /**
     * Same reflective lookup as findTopics, applied to localization, with the same fallback to its
     * en field.
     */
    fun findLocalization(selectedLanguage: String, configuration: Configuration?): LangLocalization? {
      if (configuration != null) {
        return try {
          configuration.localization?.let { localization ->
            val localizationField = localization.javaClass.getDeclaredField(selectedLanguage)
            localizationField.isAccessible = true
            localizationField.get(localization) as LangLocalization?
          }
        } catch (e: Exception) {
          logWarning("Localization not available. ${e.localizedMessage}")

          configuration.localization?.en
        }
      }
      logWarning("Localization not available.")
      return null
    }
  }
}
