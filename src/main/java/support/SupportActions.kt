/*
 * Feedback and contact: each opens the user's mail app on a message to the support address, with
 * the app and device details that support needs in the body. Without a mail app a toast says so.
 */
package support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.jaldavia.app.R

object SupportActions {

    @JvmStatic
    fun openFeedback(activity: Activity) = sendMail(activity, R.string.feedback_subject)

    @JvmStatic
    fun openContactUs(activity: Activity) = sendMail(activity, R.string.contact_subject)

    private fun sendMail(activity: Activity, subjectRes: Int) {
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectRes, activity.getString(R.string.app_name)))
            .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.support_mail_body, version, Build.VERSION.RELEASE, Build.MODEL))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_mail_app, Toast.LENGTH_LONG).show()
        }
    }
}
