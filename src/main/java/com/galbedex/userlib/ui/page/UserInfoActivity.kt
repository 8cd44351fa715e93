/*
 * Shows and edits the user's profile. It first fills the avatar and name from the cached
 * DataRepository.userInfo, then asks the view model for fresh info, and the LiveData observer
 * redraws the same views when that info arrives. Name edits go through an input dialog. Avatar
 * changes go through a gallery/camera picker, and the cropped result is Base64-encoded and passed
 * to the view model for upload.
 */
package com.galbedex.userlib.ui.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.utils.BaseBusinessUtils
import com.galbedex.tower.basekit.utils.ImageLoader
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.userlib.R
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.databinding.ActivityUserInfoBinding
import com.galbedex.userlib.ui.state.UserInfoViewModel
import com.galbedex.userlib.utils.GlideEngine

class UserInfoActivity : AppCompatActivity() {
    private var bind: ActivityUserInfoBinding? = null
    private var viewModel: UserInfoViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_user_info)
        viewModel = UserInfoViewModel()
        bind?.viewModel = viewModel
        bind?.click = ProxyClick()
        viewModel?.getUserInfo()?.observe(this) {
            //图片
            ImageLoader.load(LibKit.context, UserRouterUtils.getUserImageUrl(), bind?.imageHead)
            bind?.tvName?.text = it.userName
        }
        // The observer is registered before this call, so the info requested inside initData is
        // drawn by it.
        initData()
    }

    private fun initData() {
        val userInfo = DataRepository.userInfo
        // With no cached info nothing is drawn here, and the views are left for the observer to
        // fill.
        userInfo?.run {
            ImageLoader.load(LibKit.context, UserRouterUtils.getUserImageUrl(), bind?.imageHead)
            bind?.tvName?.text = this.userName
        }
        viewModel?.requestUserInfo()
    }

    @SuppressLint("InvalidFragmentVersionForActivityResult")

    private fun showEditNameDialog(){
        // The field starts with the name currently shown. On confirm the text is trimmed before
        // editName, so surrounding spaces are dropped, and cancel passes no listener, so it only
        // closes the dialog.
        val et = EditText(this)
        et.setText(bind?.tvName?.text)
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.please_enter_name))
            .setView(et)
            .setPositiveButton(getString(R.string.determine)) { _, _ ->
                viewModel?.editName(et.text.toString().trim())
            }
            .setNegativeButton(getString(R.string.cancel),null)
            .show()
    }

    private fun showImagePicker() {
        // Picks exactly one image, with the camera allowed, and forces a 1:1 crop under a circular
        // dimmed layer. The result returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .isCamera(true)
            .imageFormat(PictureMimeType.ofPNG())
            .isZoomAnim(true)
            .isEnableCrop(true)
            .isCompress(true)
            .withAspectRatio(1, 1)
            .hideBottomControls(false)
            .freeStyleCropEnabled(false)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .minimumCompressSize(100)
            .synOrAsy(true)
            .rotateEnabled(false)
            .scaleEnabled(true)
            .isDragFrame(false)
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST ){
            val list = PictureSelector.obtainMultipleResult(data)
            if(list.isNotEmpty()){
                // Because selection is single, only the first entry is read, and cutPath is used
                // to match the crop enabled in showImagePicker.
                val path = list[0].cutPath
                val base64 = BaseBusinessUtils.imageToBase64(path)
                viewModel?.uploadImage(base64)
            }
        }
    }

    /**
     * Layout-bound handlers, where switchImage opens the picker and editName opens the name
     * dialog.
     */
    inner class ProxyClick {
        fun switchImage() {
            showImagePicker()
        }

        fun editName(){
           showEditNameDialog()
        }

        fun onSave(){

        }

        fun editBirthday(){

        }

        fun editSex(){

        }
    }
}
