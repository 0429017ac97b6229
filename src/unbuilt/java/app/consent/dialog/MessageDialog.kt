/*
 * Shows a full-screen, one-button message dialog using the same layout as the confirm dialog, with
 * its Cancel button hidden. The constructor applies the window background, the system bar colors
 * from a color string, and the regularFont parameter to the title, the description and the OK
 * button. Because the dialog is not cancellable, pressing OK is the only way it closes, and
 * dismiss releases the binding.
 */
package app.consent.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.consent.ui.isLightColor
import app.consent.ui.setFont
import app.consent.ui.setTextColor
import app.log.logDebug
import com.selmemex.mobilesdk.R
import consent.ui.binding.ResetIdDialogBinding

class MessageDialog(
    context: Context,
    title: String?,
    description: String?,
    okButtonText: String?,
    okButtonColor: String?,
    statusBarColor: String?,
    regularFont : String,
    listener: DismissListener?
) : Dialog(context) {

    private var binding: ResetIdDialogBinding? = null

    init {
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.dim_background
            )
        )
        binding = ResetIdDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding!!.root)
        // The back key cannot close the dialog; only OK dismisses it.
        setCancelable(false)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.CENTER)

        // Parse failures and the listed exceptions are logged, and the dialog is still shown with
        // default bar colors.
        try {
            if (statusBarColor != null && !statusBarColor.isBlank()) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window?.statusBarColor = Color.parseColor(statusBarColor)
                window?.navigationBarColor = Color.parseColor(statusBarColor)
            }

            //Update status bar colors
            if (isLightColor(statusBarColor)) { //change the status bar icons to black
                val decorView = window?.decorView
                // This assignment replaces every other system UI visibility flag with the
                // light-status-bar flag alone.
                decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } catch (e: NullPointerException) {
            logDebug(this, "Status bar color null: $e")
        } catch (e: IllegalArgumentException) {
            logDebug(this, "Status bar color error: $e")
        }

        binding!!.pmDialogTitleTv.text = title
        binding!!.pmDialogTitleTv.setFont(regularFont)
        binding!!.pmDialogDescTv.text = description
        binding!!.pmDialogDescTv.setFont(regularFont)
        // The shared layout includes a Cancel button, and GONE hides it and frees its space.
        binding!!.pmDialogCancelBtn.visibility = View.GONE

        binding!!.pmDialogOkBtn.setTextColor(okButtonColor)
        binding!!.pmDialogOkBtn.setFont(regularFont)
        binding!!.pmDialogOkBtn.text = okButtonText
        binding!!.pmDialogOkBtn.setOnClickListener { v: View? -> onOkClicked(this@MessageDialog, v) }
    }

    private fun onOkClicked(dialog: MessageDialog, view: View?) {
        // Dismissing here is the only exit, because setCancelable(false) blocks the back key.
        dialog.dismiss()
    }


    override fun dismiss() {
        super.dismiss()

        // The binding is null after dismissal, so any later binding!! access would throw.
        binding = null
    }
    interface DismissListener{

    }
}
