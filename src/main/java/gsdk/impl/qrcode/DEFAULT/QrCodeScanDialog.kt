/*
 * Shows a full-screen dialog around a QRCodeView and passes the text of the first scan result to
 * callback. onCreate sets up the window edge to edge with the system bars hidden, and hands the
 * view, six barcode formats and a result handler to b.a. b is then told about the dialog's
 * lifecycle: onStart/onResume on start and on regaining focus, onPause/onStop on stop, and
 * onDestroy on dismiss. A SystemDialogReceiverManager, registered in onStart and unregistered in
 * onStop, closes the dialog when the system closes its dialogs.
 */
package gsdk.impl.qrcode.DEFAULT

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.qrcode.R
import com.google.zxing.BarcodeFormat
import com.ss.android.lark.fastqrcode.b
import com.ss.android.lark.fastqrcode.d
import com.ss.android.lark.fastqrcode.widget.QRCodeView

class QrCodeScanDialog(private val activity: Activity, private val callback: (String) -> Unit) :
    Dialog(activity, R.style.nbdialog_style) {

    /**
     * Built on first use, which is the setSystemButtonListener call in onCreate.
     */
    private val receiverManagerLazy: Lazy<SystemDialogReceiverManager> =
        lazy { SystemDialogReceiverManager(context = activity) }

    private val receiverManager by receiverManagerLazy

    private fun onBackClicked(v: View?) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_qrcode_scan)
        // With zero padding on the decor view, the layout reaches the edges of the window.
        window?.decorView?.setPadding(0, 0, 0, 0)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val decorView: View? = window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip the cutout
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes are assigned back because the window applies changed LayoutParams
            // only through this setter.
            window?.attributes = params
        }

        // A tap outside the scanner must not close it.
        setCanceledOnTouchOutside(false)

        //fastqrcode config
        d.sIsUseBlockOptimization = true
        d.sIsSupportRotation = true

        val mBack = findViewById<ImageView>(R.id.iv_back)
        mBack.setOnClickListener { v: View? -> onBackClicked(v) }
        // Re-apply immersive mode whenever the system bars become visible again
        window?.decorView?.setOnSystemUiVisibilityChangeListener {
            window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        val formats = arrayOf<BarcodeFormat>(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.EAN_13,
            BarcodeFormat.UPC_EAN_EXTENSION,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128
        )

        val view: QRCodeView =
            findViewById<QRCodeView>(R.id.qrcode)
        b.a(
            activity,
            view,
            formats,
            object : b.a_2 {
                override fun onScanQRCode(result: com.ss.android.lark.fastqrcode.handler.b?) {
                    ModuleManager.getService(IMainInternalService::class.java)!!
                        .getExecutor(3).submit {
                            // dismiss runs before callback, so the scanner is shut down first. If
                            // the result or its text is null, callback receives "".
                            dismiss()
                            callback(result?.text ?: "")
                        }
                }
            }
        )

        // This must run before onStart, because register() copies the current listener into a new
        // receiver.
        receiverManager.setSystemButtonListener { dismiss() }
    }

    override fun dismiss() {
        // On the main thread, super.dismiss calls onStop, so b gets onPause and onStop before
        // onDestroy.
        super.dismiss()
        b.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Paired with unregister in onStop, so there is one registration per start.
        receiverManager.register()

        b.onStart()
        b.onResume()
    }

    override fun onStop() {
        super.onStop()

        receiverManager.unregister()

        b.onPause()
        b.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus restarts b; losing focus pauses nothing.
        if (hasFocus) {
            b.onStart()
            b.onResume()
        }
    }
}
