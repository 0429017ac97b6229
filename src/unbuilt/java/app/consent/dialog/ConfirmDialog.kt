/*
 * Shows a full-screen modal dialog with a title, a description and OK/Cancel buttons, built on
 * ResetIdDialogBinding. The constructor styles the window and the system bars from a color string,
 * applies a font read from ConsentManager's configuration, and wires both buttons. OK dismisses
 * the dialog and then calls ConfirmListener.onConfirm, while Cancel dismisses only when it has
 * label text. dismiss clears the binding, so no code may touch it after that.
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
import app.consent.ConsentManager
import app.consent.ui.isLightColor
import app.consent.ui.setFont
import app.consent.ui.setTextColor
import app.log.logDebug
import com.selmemex.mobilesdk.R
import consent.ui.binding.ResetIdDialogBinding

class ConfirmDialog(
    context: Context,
    title: String?,
    description: String?,
    okButtonText: String?,
    cancelButtonText: String?,
    buttonColor: String?,
    statusBarColor: String?,
    regularFont: String,
    private val listener: ConfirmListener?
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
        // The back key can close the dialog without notifying the listener.
        setCancelable(true)
        // Filling the screen lets dim_background cover everything while the content stays
        // centered.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.CENTER)

        // Color.parseColor throws IllegalArgumentException on an unparsable string. Exceptions of
        // the two caught types are logged, so the dialog still opens with default bar colors.
        try {
            if (statusBarColor != null && !statusBarColor.isBlank()) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window?.statusBarColor = Color.parseColor(statusBarColor)
                // The navigation bar uses the same color as the status bar.
                window?.navigationBarColor = Color.parseColor(statusBarColor)
            }
            // This check runs whether or not the color passed the null/blank test above.
            if (isLightColor(statusBarColor)) { //change the status bar icons to black
                val decorView = window?.decorView
                // Assigning the flag directly replaces any other system UI visibility flags on the
                // decor view.
                decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } catch (e: NullPointerException) {
            logDebug(this, "Status bar color null: $e")
        } catch (e: IllegalArgumentException) {
            logDebug(this, "Status bar color error: $e")
        }

        val appearanceCustom = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont
        // The font name comes from the global UI configuration and is empty when none is set.
        val regularFont = appearanceCustom?.androidRegularFontName ?: ""
        
        binding!!.pmDialogTitleTv.text = title
        binding!!.pmDialogTitleTv.setFont(regularFont)
        binding!!.pmDialogDescTv.text = description
        binding!!.pmDialogDescTv.setFont(regularFont)


        binding!!.pmDialogOkBtn.setTextColor(buttonColor)
        binding!!.pmDialogOkBtn.setFont(regularFont)
        binding!!.pmDialogOkBtn.text = okButtonText

        binding!!.pmDialogCancelBtn.setTextColor(buttonColor)
        binding!!.pmDialogCancelBtn.setFont(regularFont)
        binding!!.pmDialogCancelBtn.text = cancelButtonText

        // The label text is captured now, so the cancel rule below uses the constructor value.
        binding!!.pmDialogCancelBtn.setOnClickListener { v: View? ->
            onCancelClicked(
                cancelButtonText,
                this@ConfirmDialog,
                v
            )
        }
        binding!!.pmDialogOkBtn.setOnClickListener { v: View? -> onOkClicked(this@ConfirmDialog, v) }
    }

    private fun onCancelClicked(cancelBtnText: String?, dialog: ConfirmDialog, view: View?) {
        // A null or empty cancel label turns the Cancel button into a no-op.
        if (!cancelBtnText.isNullOrEmpty()) {
            dialog.dismiss()
        }
    }

    private fun onOkClicked(dialog: ConfirmDialog, view: View?) {
        // The dialog is dismissed before the listener runs, so onConfirm sees it already closed.
        dialog.dismiss()
        dialog.listener?.onConfirm()
    }

    override fun dismiss() {
        super.dismiss()

        // After this, any binding!! access throws, so button handlers and styling must not run
        // after dismissal.
        binding = null
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
