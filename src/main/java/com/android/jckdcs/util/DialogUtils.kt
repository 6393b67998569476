/*
 * Builds and shows the app's dialogs: one shared loading dialog kept in a field, one- and
 * two-button prompts, a print progress dialog, a print preview dialog and a license consent dialog
 * with two tappable phrases. The loading dialog is created only while the field is null and is
 * cleared by dismissProgressDialog, so at most one exists at a time. createPrintProgressDialog
 * stores its views in fields, and updatePrintInfo and updatePrinterState later write to them
 * through safe calls, so those updates do nothing until that dialog has been created. The
 * AlertDialog builders call show() before setting the window content, so the custom view is not
 * replaced by the default layout that AlertDialog installs when first shown.
 */
package com.android.jckdcs.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.jckdcs.R
import com.android.jckdcs.util.callback.OnDialogListener
import com.android.jckdcs.util.callback.OnSingleClickListener
import com.blankj.utilcode.util.LogUtils
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

object DialogUtils {
    private var mOnDialogFunClick: OnPrintDialogClickListener? = null
    /**
     * The single shared loading dialog. Because DialogUtils is an object, this reference and the
     * context it was built with stay alive until dismissProgressDialog sets it to null.
     */
    private var dialog: Dialog? = null

    fun setDialogFunClickListener(li: OnPrintDialogClickListener) {
        this.mOnDialogFunClick = li
    }

    /**
     * Delegates to the two-argument overload with the same message the default parameter would
     * supply.
     */
    fun showProgressDialog(context: Context) {
        showProgressDialog(context,"app00523")
    }
    /**
     * Builds a dialog only when none is held. Otherwise msg is ignored and the held dialog is
     * shown again if hidden. For example, showProgressDialog(ctx, "A") followed by
     * showProgressDialog(ctx, "B") still shows "A".
     */
    fun showProgressDialog(context: Context,msg:String="app00523") {
        if (dialog == null) {
            dialog= Dialog(context, R.style.Theme_DarkDialog)
            // Together with the next line, this blocks back presses and outside touches, so only
            // dismissProgressDialog closes this dialog.
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setCancelable(false)
            // requestWindowFeature must run before setContentView, which is why it comes before
            // the content is set.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val contentView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_progress_loading, null)
            val tipsText = contentView.findViewById<TextView>(R.id.tv_tips)
            dialog!!.setContentView(contentView)
            // Setting the text after setContentView still works because tipsText belongs to the
            // view that was just installed.
            tipsText.text=msg
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }
    /**
     * Uses the same shared field as showProgressDialog. If a loading dialog already exists, this
     * only shows it again, keeping its theme and message. setCancelable is not called here, so the
     * back key can close this one; the field then still holds the dialog and the next show call
     * reuses it.
     */
    fun showProgressTransparentDialog(context: Context,msg:String) {
        if (dialog == null) {
            dialog= Dialog(context, R.style.Theme_TransparentDialog)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val contentView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_progress_loading, null)
            val tipsText = contentView.findViewById<TextView>(R.id.tv_tips)
            dialog!!.setContentView(contentView)
            tipsText.text=msg
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    /**
     * Calls cancel, then dismiss. The field is set to null even when the dialog is not showing, so
     * the next show call builds a fresh dialog with the new context and message.
     */
    fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.cancel()
                dialog!!.dismiss()
            }
            dialog = null
        }

    }

    /**
     * Passes an empty title, which hides the title view.
     */
    fun createOneBtnDialog(context: Context, tip: String, onDismissListener: DialogInterface.OnDismissListener): Dialog {
        return createOneBtnDialog(context, "", tip, onDismissListener)
    }

    /**
     * Both the confirm button and the close icon only dismiss the dialog. The caller learns of the
     * close only through onDismissListener, which may be null. Outside touches also dismiss it and
     * fire the same listener.
     */
    fun createOneBtnDialog(context: Context, title: String, tip: String, onDismissListener: DialogInterface.OnDismissListener?): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.dialog).create()
        dialog.show()
        val v = View.inflate(context, R.layout.dialog_btn_one, null)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val tvTip = v.findViewById<TextView>(R.id.tvTip)
        val tvSure = v.findViewById<TextView>(R.id.tvSure)
        val ivQuit = v.findViewById<ImageView>(R.id.iv_quit)

        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        tvTip.text = tip

        tvSure.setOnClickListener { dialog.dismiss() }

        dialog.setOnDismissListener { di -> onDismissListener?.onDismiss(di) }


        ivQuit.setOnClickListener { dialog.dismiss() }

        val wmWindow = dialog.window!!
        wmWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wmWindow.setGravity(Gravity.CENTER)
        wmWindow.setContentView(v)

        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Only the confirm button runs onSingleClickListener, and it does so before dismissing. The
     * close icon dismisses without calling it, and outside touches are disabled.
     */
    fun createOneBtnDialog(context: Context, title: String, tip: String, btnText: String, onSingleClickListener: OnSingleClickListener): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.dialog).create()
        dialog.show()
        val v = View.inflate(context, R.layout.dialog_btn_one, null)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val tvTip = v.findViewById<TextView>(R.id.tvTip)
        val tvSure = v.findViewById<TextView>(R.id.tvSure)
        val ivQuit = v.findViewById<ImageView>(R.id.iv_quit)

        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        tvTip.text = tip
        tvSure.text = btnText


        tvSure.setOnClickListener {
            onSingleClickListener.onClickSingle()
            dialog.dismiss()
        }


        ivQuit.setOnClickListener { dialog.dismiss() }

        val wmWindow = dialog.window!!
        wmWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wmWindow.setGravity(Gravity.CENTER)
        wmWindow.setContentView(v)

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }


    /**
     * Callbacks for showLisenceConfirmDialog: one each for the agree and disagree buttons, and one
     * for each of the two tappable phrases in the tip text.
     */
    interface OnLisenceConfirmListener {
        fun onAgree()
        fun onDisagree()
        fun onLisenceAChoose()
        fun onLisenceBChoose()
    }

    /**
     * Stores the dialog and its progress views in fields so updatePrintInfo and updatePrinterState
     * can refresh them. A second call replaces those fields, and from then on only the newer
     * dialog receives updates.
     */
    fun createPrintProgressDialog(context: Context, sureText: String, cancelText: String, onDialogListener: OnPrintDialogClickListener): Dialog {
        printProgressDialog = AlertDialog.Builder(context, R.style.dialog).create()
        printProgressDialog!!.show()
        val v = View.inflate(context, R.layout.dialog_print, null)
        progressTextView = v.findViewById(R.id.tv_print_process)
        ivProgress = v.findViewById(R.id.iv_print_process)
        progressBar = v.findViewById(R.id.pb_progress)
        printSuccessTextView = v.findViewById(R.id.tv_print_success)
        val tvSure = v.findViewById<TextView>(R.id.tvSure)
        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        tvCancel.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))

        tvSure.text = sureText
        tvCancel.text = cancelText

        // Confirm closes the dialog locally, while cancel only notifies onDialogListener. Any
        // closing on cancel is left to that listener, since back and outside touches are disabled
        // below.
        tvSure.setOnClickListener { printProgressDialog!!.dismiss() }


        tvCancel.setOnClickListener { onDialogListener.onCancelAndEndClick() }


        val wmWindow = printProgressDialog!!.window!!
        wmWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wmWindow.setGravity(Gravity.CENTER)
        wmWindow.setContentView(v)
        printProgressDialog!!.setCancelable(false)
        printProgressDialog!!.setCanceledOnTouchOutside(false)

        return printProgressDialog!!
    }

    /**
     * onPreviewInit receives the preview ImageView and the preview-area view so the caller can
     * fill them. This happens after show() and before the window content is set; the views already
     * exist because the layout is inflated first.
     */
    fun createPrintPreviewDialog(context: Context, onPreviewInit: (ImageView, View) -> Unit, onSingleClickListener: OnSingleClickListener): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.dialog).create()
        dialog.show()
        val v = View.inflate(context, R.layout.dialog_print_preview, null)
        val ivPreview = v.findViewById<ImageView>(R.id.iv_preview)
        var ivPreviewArea = v.findViewById<View>(R.id.iv_preview_area)
        val tvSure = v.findViewById<TextView>(R.id.tvSure)
        val ivQuit = v.findViewById<ImageView>(R.id.iv_quit)


        // Ignore repeated taps on the confirm button within two seconds
        val subscribe = tvSure.clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    onSingleClickListener.onClickSingle()
                    dialog.dismiss()
                }
        subscribe.addTo(CompositeDisposable())

        ivQuit.setOnClickListener { dialog.dismiss() }

        // Clearing the bitmap on dismiss makes the ImageView drop its reference to the caller's
        // image.
        dialog.setOnDismissListener {
            ivPreview.setImageBitmap(null)
        }

        onPreviewInit.invoke(ivPreview, ivPreviewArea)

        val wmWindow = dialog.window!!
        wmWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wmWindow.setGravity(Gravity.CENTER)
        wmWindow.setContentView(v)

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * State codes accepted by updatePrinterState. The prepare state is declared further down as
     * printStatusPrepare with value 4, between printStateEnd (3) and printStateErrorEnd (5).
     */
    val printStateStart = 0
    val printStatePrinting = 1
    val printStatePause = 2
    val printStateEnd = 3
    val printStateErrorEnd = 5
    /**
     * Records the last code passed to updatePrinterState.
     */
    private var currentState = 0

    var progressBar: ProgressBar? = null
    var progressTextView: TextView? = null
    var ivProgress: ImageView? = null
    private var printProgressDialog: Dialog? = null
    var printSuccessTextView: TextView? = null

    val printStatusPrepare = 4

    /**
     * Among the listed states, only printStateEnd changes the UI, by setting the success label's
     * text. Every other code, including printStateErrorEnd, which falls to else, only updates
     * currentState. The safe call makes this a no-op before createPrintProgressDialog has run.
     */
    fun updatePrinterState(stateCode: Int, errMsg: String = "", tipMsg: String = "", enableButton: Boolean = true) {
        currentState = stateCode
        when (stateCode) {
            printStatusPrepare
            -> {
            }
            printStateStart
            -> {
            }
            printStatePrinting -> {

            }
            printStatePause

            -> {
            }
            printStateEnd -> {
                printSuccessTextView?.text = "打印完成"
            }

            else -> {
            }
        }
    }

    /**
     * The counter text changes only while the page is within the total. For example, 3 of 5 shows
     * "3/5", while 6 of 5 leaves the previous text, yet the bar still receives 6.
     */
    fun updatePrintInfo(currentPrintPage: Int, totalTask: Int) {

        LogUtils.e("updatePrintInfo-->currentPrintPage: $currentPrintPage,totalTask$totalTask")
        if (currentPrintPage <= totalTask) {
            progressTextView?.text = "$currentPrintPage/$totalTask"
        }
        // The max is set before the progress, so ProgressBar clamps the new value against the new
        // total.
        progressBar?.setMax(totalTask)
        // The animated setProgress overload exists only from API 24 (N) onward. Older versions use
        // the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar?.setProgress(currentPrintPage, true)
        } else {
            progressBar?.setProgress(currentPrintPage)
        }
    }

    fun showSingleDialog(context: Context, message: String, listener: OnSingleClickListener) {
    }

    /**
     * Puts a clickable span on the first occurrence of each phrase in the tip text taken from the
     * layout, so that text must contain both string resources.
     */
    fun showLisenceConfirmDialog(context: Context, onLisenceConfirmListener: OnLisenceConfirmListener?): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.dialog).create()
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lisence_confirm, null)
        val tvSure = contentView.findViewById<TextView>(R.id.tvSure)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        val tvTip = contentView.findViewById<TextView>(R.id.tvTip)
        val lisenceAWord = context.getString(R.string.user_license_with_symbol)
        val lisenceBWord = context.getString(R.string.privacy_policy_with_symbol)
        val totalWords = tvTip.text
        val indexA = totalWords.indexOf(lisenceAWord)
        val indexB = totalWords.indexOf(lisenceBWord)
        val spannableStr = SpannableString(totalWords)
        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLisenceConfirmListener?.onLisenceAChoose()
            }

            // Overrides the default link styling: the phrase is drawn in yellow with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.yellow)
                ds.isUnderlineText = false
            }
        }, indexA, indexA + lisenceAWord.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLisenceConfirmListener?.onLisenceBChoose()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.yellow)
                ds.isUnderlineText = false
            }
        }, indexB, indexB + lisenceBWord.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTip.text = spannableStr
        // Without LinkMovementMethod, taps on the text would not reach the spans' onClick.
        tvTip.movementMethod = LinkMovementMethod.getInstance()
        tvSure.setOnClickListener {
            onLisenceConfirmListener?.onAgree()
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onLisenceConfirmListener?.onDisagree()
            dialog.dismiss()
        }

        // show() runs after the views are wired up but before the window content is set, for the
        // same AlertDialog layout reason as the other builders.
        dialog.show()
        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        window.setContentView(contentView)

        // With back presses and outside touches disabled, the user must tap agree or disagree, so
        // one of those callbacks always runs before the dialog closes this way.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Delegates with an empty title, which hides the title view.
     */
    fun createTwoBtnDialog(context: Context, tip: String, onDialogListener: OnDialogListener): Dialog {
        return createTwoBtnDialog(context, "", tip, onDialogListener)
    }

    /**
     * Passes empty button texts, which keeps the layout's default labels.
     */
    fun createTwoBtnDialog(context: Context, title: String, tip: String, onDialogListener: OnDialogListener?): Dialog {
        return createTwoBtnDialog(context, title, tip, "", "", onDialogListener)
    }

    fun createTwoBtnDialog(context: Context, title: String, tip: String, positiveButtonText: String, negetiveButtonText: String, onDialogListener: OnDialogListener?): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.dialog).create()
        dialog.show()
        val v = View.inflate(context, R.layout.dialog_btn_two, null)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val tvTip = v.findViewById<TextView>(R.id.tvTip)
        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        val tvSure = v.findViewById<TextView>(R.id.tvSure)

        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        tvTip.text = tip

        // Each label is replaced only when non-empty. Empty strings leave the layout's own text in
        // place.
        if (!TextUtils.isEmpty(positiveButtonText)) tvSure.text = positiveButtonText
        if (!TextUtils.isEmpty(negetiveButtonText)) tvCancel.text = negetiveButtonText

        tvCancel.setOnClickListener {
            onDialogListener?.onCancel()
            dialog.dismiss()
        }


        tvSure.setOnClickListener {
            onDialogListener?.onSure()
            dialog.dismiss()
        }


        val wmWindow = dialog.window!!
        wmWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wmWindow.setGravity(Gravity.CENTER)
        wmWindow.setContentView(v)

        // An outside touch dismisses the dialog without calling onSure or onCancel.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Implemented by callers of createPrintProgressDialog to handle its cancel button, which does
     * not dismiss the dialog itself.
     */
    interface OnPrintDialogClickListener {
        fun onCancelAndEndClick()
    }
}
