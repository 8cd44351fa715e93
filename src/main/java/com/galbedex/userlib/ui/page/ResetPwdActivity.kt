/*
 * Drives a password-reset screen through a ResetPwdViewModel bound via data binding. Asking for an
 * SMS code first requests an image captcha, and each bitmap the view model publishes opens or
 * refreshes a captcha dialog. The text confirmed in that dialog is written into the view model's
 * image-code LiveData, whose observer then requests the SMS code with it. A true reset-success
 * value closes the activity.
 */
package com.galbedex.userlib.ui.page

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.galbedex.userlib.R
import com.galbedex.userlib.databinding.ActivityResetPwdBinding
import com.galbedex.userlib.ui.dialog.VerificateImageDialog
import com.galbedex.userlib.ui.state.ResetPwdViewModel

class ResetPwdActivity : AppCompatActivity() {
    private var bind: ActivityResetPwdBinding? = null
    private var viewModel: ResetPwdViewModel? = null
    private var dialog: VerificateImageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_reset_pwd)
        bind?.click = ProxyClick()
        viewModel = ResetPwdViewModel()
        bind?.viewModel = viewModel
        viewModel?.getImageBitmap()?.observe(this) {
            showDialog(it)
        }
        viewModel?.getImageCode()?.observe(this) {
            viewModel?.requestSmsCode(it)
        }
        viewModel?.getResetSuccess()?.observe(this) {
            if (it) finish()
        }

    }

    /**
     * The dialog and its delegate are created once and reused, so later bitmaps only replace the
     * image, and show is skipped while it is already visible.
     */
    private fun showDialog(t: Bitmap) {
        if (dialog == null) {
            dialog = VerificateImageDialog(this)
            dialog?.setDelegate(object : VerificateImageDialog.Delegate {
                override fun onReset() {
                   // Asking for a new captcha sends a fresh bitmap back through showDialog, which
                   // updates the dialog in place.
                   viewModel?.requestImageCode()
                }

                override fun onCancel() {
                    dialog?.dismiss()
                }

                override fun onConfirm(captcha: String) {
                    dialog?.dismiss()
                    viewModel?.getImageCode()?.value = captcha
                }
            })
        }
        dialog?.setImage(t)
        if (dialog != null && !dialog!!.isShowing) {
            dialog?.show()
        }
    }


    inner class ProxyClick {
        fun next() {
            viewModel?.resetPwd()
        }

        fun getSmsCode() {
            viewModel?.requestImageCode()
        }
    }
}
