/*
 * Shows a centred, wrap-sized dialog with a verification image and a text field, and passes its
 * three user actions to a Delegate set with setDelegate. The views are looked up once in init, and
 * both setImage and the click handlers use those cached references. Every callback goes through
 * the nullable delegate, so clicks before setDelegate do nothing.
 */
package com.galbedex.userlib.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.galbedex.tower.basekit.ui.dialog.UIDialog
import com.galbedex.userlib.R

class VerificateImageDialog(context: Context) : UIDialog(context, R.style.dialog_20) {
    private var ivVerificate: ImageView? = null
    private var editContent: EditText? = null

    private var delegate: Delegate? = null

    interface Delegate {
        /**
         * 取消
         */
        fun onCancel()

        /**
         * 确认
         *
         * @param captcha 验证码
         */
        fun onConfirm(captcha: String)

        /**
         * 重置验证码
         */
        fun onReset()
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    init {
        setContentView(R.layout.dialog_verificate_image)
        setCancelable(true)
        initView(context)
    }

    private fun initView(context: Context) {
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back makes the window apply the centre gravity and wrap-content
        // size.
        window!!.attributes = layoutParams

        ivVerificate = findViewById<View>(R.id.iv_verificate) as ImageView?
        editContent = findViewById<View>(R.id.edit_content) as EditText?
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { delegate?.onCancel() }
        findViewById<View>(R.id.btn_confirm)?.setOnClickListener {
            delegate?.onConfirm(
                editContent?.text?.toString()?.trim()?.toString() ?: ""
            )
        }
        // Tapping the image only notifies the delegate, and the picture changes only when setImage
        // is called.
        findViewById<View>(R.id.iv_verificate)?.setOnClickListener { delegate?.onReset() }
    }


    /**
     * 设置验证码图片
     */
    fun setImage(bitmap: Bitmap?) {
        // A null bitmap clears the image.
        ivVerificate?.setImageBitmap(bitmap)
    }
}
