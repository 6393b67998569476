/*
 * Loads one template's print settings by the id passed in the intent, shows its name, a scaled
 * preview image, its print count, its offsets and its font choice, and lets the user post edits
 * back. The detail callback fills the inputs and records what was loaded in savedValues and
 * savedFontTypeId. Only then does it start listenValuesChanged, which shows the toolbar save
 * action while any input differs from that record. The save click posts the current inputs. On
 * success it refreshes the record, updates the locally stored default template when this template
 * is the default, and closes the screen.
 */
package com.android.jckdcs.view.activity.template

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RadioButton

import com.android.jckdcs.R
import com.android.jckdcs.model.Template
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.getScaleBitmap
import com.obvavo.watermelon.util.getScreenWidth
import com.obvavo.watermelon.util.showToast

import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_print_config.*

class PrintConfigActivity :BaseActivity() {
    // Template id from the intent extra "id". It is -1 when the extra is absent and is still sent
    // in both requests as it stands.
    var id = -1
    // Last loaded or saved print count, horizontal offset and vertical offset as strings. The
    // listener compares the input texts against these to decide whether the save action shows.
    var savedValues = arrayOf("","","")
    // One-element array holding the radio button id that was checked at the last load or save. It
    // is -1 until the detail response arrives.
    var savedFontTypeId= arrayOf<Int>(-1)
    override fun getLayoutId(): Int {
        return R.layout.activity_print_config
    }

    override fun init() {
        super.init()
        tbTitle.setText(getString(R.string.print_config))
        tbTitle.setRightText(getString(R.string.save))
        // Stays hidden until listenValuesChanged finds an input that differs from the saved
        // values.
        tbTitle.rightView.visibility = View.GONE
        id = intent.getIntExtra("id",-1)
        initConfigData(id)
    }

    override fun initEvent() {
        tbTitle.setRightTextClickListener {
            // Goes through toInt() so a count shown as 3.0 is sent as "3", the same form savedValues[0]
            // holds from the Int printCount.
            val printCount = tnv_print_count_num.num.toInt().toString()
            val horizontalOffset = tnv_horizontal_offset_num.num.toString()
            val verticalOffset = tnv_vertical_offset_num.num.toString()
            // When no button is checked, this is -1. findViewById then gives null, so fontType
            // falls back to the template's stored font and then to an empty string.
            val rbId = rg_font_type.checkedRadioButtonId
            val rb = findViewById<RadioButton>(rbId)
            val fontType = rb?.text?.toString() ?: template.printFont ?: ""
            PostRequest().setUrl(" http://api.example:9980/client/template/edit")
                    .addParameter("store_template_id",id.toString())
                    .addParameter("print_num",printCount)
                    .addParameter("offset_x",horizontalOffset)
                    .addParameter("offset_y",verticalOffset)
                    .addParameter("font_type",fontType)
                    .setLoading(mLoadDialog)
                    .request(object :JCNoTCallBack(){
                        // The record is updated from the exact strings that were posted, so later
                        // comparisons run against what was just saved.
                        override fun onNext(msg: String) {
                            savedValues[0] = printCount
                            savedValues[1] = horizontalOffset
                            savedValues[2] = verticalOffset
                            savedFontTypeId[0] = rg_font_type.checkedRadioButtonId
                            showToast(mActivity,getString(R.string.modify_success))
                            tbTitle.rightView.visibility = View.GONE
                            // Only the default template is mirrored locally. printCount came from
                            // toInt() above, so converting it back to Int cannot meet a decimal.
                            if(template.isDefault == 1){
                                template.printCount = printCount.toInt()
                                template.print_horizontal_offset = horizontalOffset.toFloat()
                                template.print_vertical_offset = verticalOffset.toFloat()
                                template.printFont = fontType
                                AppUtils.saveDefaultTemplate(template)
                            }
                            finish()
                        }

                        override fun onError(code: String, msg: String) {
                            showToast(mActivity,msg)
                        }

                    })
        }
    }
    // Assigned only by the detail response. Reading it before that response arrives throws an
    // exception.
    lateinit var template:Template
    private fun initConfigData(id:Int){
        PostRequest().setUrl(" http://api.example:9980/client/template/detail")
                .addParameter("store_template_id",id.toString())
                .setLoading(mLoadDialog)
                .request(object :JCCallBack<Template>(){

                    override fun onNext(data: Template) {
                        template = data
                        tv_template_name.text = data.template_name
                        // Loads the image as a bitmap into a custom target so it can be scaled
                        // before it is displayed.
                        Glide.with(mActivity).asBitmap().load(data.template_img).into(object : CustomTarget<Bitmap>(){
                            override fun onLoadCleared(placeholder: Drawable?) {
                                iv_template.setImageDrawable(placeholder)
                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The factor scales the image width to 70% of the screen width.
                                // For example, a 1080 px screen and a 600 px image give 1080 * 0.7
                                // / 600 = 1.26.
                                iv_template.setImageBitmap(getScaleBitmap(resource, (getScreenWidth(mActivity) * 0.7 / resource.width).toFloat()))
                            }

                        })
                        // The count is an Int, while the number views take floats.
                        tnv_print_count_num.num = data.printCount.toFloat()
                        tnv_horizontal_offset_num.num = data.print_horizontal_offset
                        tnv_vertical_offset_num.num = data.print_vertical_offset
                        val fontType = data.printFont
                        // The font is matched by its display text against two string resources.
                        // Any other value leaves the group unchanged, and savedFontTypeId then
                        // records whatever button is checked.
                        if(fontType == getString(R.string.font_ht)){
                            rg_font_type.check(R.id.rb_heiti)
                        }else if(fontType == getString(R.string.font_alph)){
                            rg_font_type.check(R.id.rb_alph)
                        }
                        // Filled after the inputs are set. The count is stored in Int form, such
                        // as "3", and the offsets use Float.toString, such as "0.0".
                        savedValues[0] = data.printCount.toString()
                        savedValues[1] = data.print_horizontal_offset.toString()
                        savedValues[2] = data.print_vertical_offset.toString()
                        savedFontTypeId[0] = rg_font_type.checkedRadioButtonId
                        // Started only after the inputs hold the loaded values, so its emissions
                        // compare real data with the record.
                        listenValuesChanged()
                    }

                    override fun onError(code: String, msg: String) {
                        showToast(mActivity,msg)
                    }

                })
    }
    @SuppressLint("CheckResult")
    fun listenValuesChanged(){
        val printCountChanges = tnv_print_count_num.tvNum.textChanges()
        val horizontalOffsetChanges = tnv_horizontal_offset_num.tvNum.textChanges()
        val verticalOffsetChanges = tnv_vertical_offset_num.tvNum.textChanges()
        val fontTypeChanges = rg_font_type.checkedChanges()
        // Keeps the print count within its bounds and reports which fields differ from the saved values
        val disposable = Observable.combineLatest(printCountChanges,horizontalOffsetChanges,verticalOffsetChanges,fontTypeChanges, Function4<CharSequence, CharSequence, CharSequence, Int, Array<Boolean>> { printCount, horizontalOffset, verticalOffset, fontTypeId ->
            val printNumView = tnv_print_count_num
            // An empty or out-of-range count is reset to the nearest bound, which changes the text
            // and triggers another emission. The empty array makes any() false, so the save action
            // is hidden for that pass.
            if(printCount.isEmpty()){
                printNumView.num = printNumView.minNum
                showToast(mActivity,"最小值为"+printNumView.minNum)
                emptyArray()
            }else if(printCount.toString().toFloat() > printNumView.maxNum){
                printNumView.num = printNumView.maxNum
                showToast(mActivity,"最大值为"+printNumView.maxNum)
                emptyArray()
            }else if(printCount.toString().toFloat() < printNumView.minNum){
                printNumView.num = printNumView.minNum
                showToast(mActivity,"最小值为"+printNumView.minNum)
                emptyArray()
            }else{
                // When the count is in range, it is stored and four flags are built. Each flag is
                // true when that input's text or checked id differs from its saved form.
                printNumView.setNumWithoutDisplay(printCount.toString().toFloat())
                arrayOf(printCount.toString() != savedValues[0],horizontalOffset.toString() != savedValues[1],verticalOffset.toString() != savedValues[2],fontTypeId != savedFontTypeId[0])
            }
        }).skip(1).map {
            it.any { ba-> ba }
        }.subscribe {
            if(it){
                tbTitle.rightView.visibility = View.VISIBLE
            }else{
                tbTitle.rightView.visibility = View.GONE
            }
        }
        // Registers the subscription with compositeDisposable so that container can end it.
        disposable.addTo(compositeDisposable)
    }
}
