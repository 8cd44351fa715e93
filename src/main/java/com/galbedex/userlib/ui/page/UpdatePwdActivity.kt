/*
 * Drives a password-change screen whose layout is bound to an UpdatePwdViewModel and to ProxyClick
 * handlers. The modify action goes to the view model, and the activity finishes once the view
 * model's success LiveData emits true.
 */
package com.galbedex.userlib.ui.page

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.galbedex.userlib.R
import com.galbedex.userlib.databinding.ActivityUpdatePwdBinding
import com.galbedex.userlib.ui.state.UpdatePwdViewModel

class UpdatePwdActivity : AppCompatActivity() {
    private var bind: ActivityUpdatePwdBinding? = null
    private var viewModel: UpdatePwdViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_update_pwd)
        viewModel = UpdatePwdViewModel()
        bind?.viewModel = viewModel
        bind?.click = ProxyClick()
        viewModel?.getSuccess()?.observe(this) {
            if (it) finish()
        }

    }

    /**
     * Bound into the layout as click, and as an inner class it reaches the activity's viewModel.
     */
    inner class ProxyClick {
        fun modifyPwd() {
            viewModel?.modifyPwd()
        }
    }
}
