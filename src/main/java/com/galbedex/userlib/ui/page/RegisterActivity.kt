/*
 * Runs registration, where getting an SMS code first requires an image captcha. The Get SMS code
 * button asks for a captcha image, and each bitmap it returns opens or refreshes a single reusable
 * dialog. Confirming writes the captcha into the imageCode LiveData. That observer then requests
 * the SMS code, and a true registerSuccess closes the screen.
 */
package com.galbedex.userlib.ui.page

import android.graphics.Bitmap
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import com.galbedex.userlib.R
import com.galbedex.userlib.databinding.ActivityRegisterBinding
import com.galbedex.userlib.ui.dialog.VerificateImageDialog
import com.galbedex.userlib.ui.state.RegisterViewModel

class RegisterActivity : AppCompatActivity() {

    private var bind: ActivityRegisterBinding? = null
    private var dialog: VerificateImageDialog? = null
    private var viewModel: RegisterViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_register)
        bind?.click = ProxyClick()
        viewModel = RegisterViewModel()
        bind?.viewModel = viewModel
        // Each new captcha bitmap, including refreshes, is routed to the same dialog.
        viewModel?.getImageBitmap()?.observe(this, Observer {
            showDialog(it)
        })
        // Fed by the dialog's confirm callback; this link is what turns an entered captcha into an
        // SMS request.
        viewModel?.getImageCode()?.observe(this, Observer {
            viewModel?.requestSmsCode(it)
        })
        viewModel?.getRegisterSuccess()?.observe(this, Observer {
            if (it) {
                // Closes the screen only on success; false leaves the form open.
                finish()
            }
        })
    }

    inner class ProxyClick {
        /**
         * 注册
         */
        fun register() {
            viewModel?.register()
        }

        /**
         * 获取短信验证码
         */
        fun getSmsCode() {
            viewModel?.requestImageCode()
        }
    }

    /**
     * The dialog and its delegate are created only once; later bitmaps just replace the image.
     * show is skipped when it is already visible, so a refresh updates it in place.
     */
    private fun showDialog(t: Bitmap?) {
        if (dialog == null) {
            dialog = VerificateImageDialog(this)
            dialog!!.setDelegate(object : VerificateImageDialog.Delegate {
                // The new image arrives through the bitmap observer and comes back into this
                // method.
                override fun onReset() {
                    // 刷新图片验证码
                    viewModel?.requestImageCode()
                }

                override fun onCancel() {
                    dialog?.dismiss()
                }

                override fun onConfirm(captcha: String) {
                    dialog?.dismiss()
                    // Setting the value sends the captcha to the imageCode observer in onCreate,
                    // which requests the SMS code.
                    viewModel?.getImageCode()?.value = captcha
                }
            })
        }
        dialog!!.setImage(t)
        if (dialog!!.isShowing.not()) {
            dialog!!.show()
        }
    }
}
