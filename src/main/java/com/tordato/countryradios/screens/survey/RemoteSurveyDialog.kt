/*
 * Shows a web page, whose URL comes from the fragment arguments, inside a frameless dialog with a
 * transparent background that covers 90% of the screen. newInstance puts the URL into the
 * arguments. onCreateDialog builds and sizes the window, and onViewCreated sizes it again.
 * initScreen then loads the page with JavaScript enabled and hides the progress bar once the web
 * client reports the page finished. The view binding exists only from onCreateView until
 * onDestroy, which stops any load still running and drops the binding.
 */
package com.tordato.countryradios.screens.survey

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.DialogRemoteSurveyBinding

class RemoteSurveyDialog : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroy; reading binding outside that span throws a
     * NullPointerException.
     */
    private var _binding: DialogRemoteSurveyBinding? = null
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The style is set before the base dialog is built, which reads it.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog panel behind it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        resizeDialog(dialog)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = DialogRemoteSurveyBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        resizeDialog(requireDialog())
        initScreen(binding)
    }

    override fun onDestroy() {
        // The safe call matters because onDestroy can run without the view ever having been
        // created.
        _binding?.webview?.stopLoading()
        _binding = null
        super.onDestroy()
    }

    // Sizes the dialog window to 90% of the screen in both dimensions
    fun resizeDialog(dialog: Dialog) {
        // Example: on a 1080x1920 display the window becomes 972x1728 pixels, since toInt
        // truncates 0.9 times each side.
        val displayMetrics = DisplayMetrics()

        val windowManager = requireActivity().windowManager
        // Throws if the dialog has no window.
        val dialogWindow = dialog.window!!
        val display = windowManager.defaultDisplay

        display.getMetrics(displayMetrics)
        val layoutParams = WindowManager.LayoutParams()
        // Copying the current attributes keeps flags, gravity and the rest, so only width and
        // height change.
        layoutParams.copyFrom(dialogWindow.attributes)
        layoutParams.width = (displayMetrics.widthPixels * .9f).toInt()
        layoutParams.height = (displayMetrics.heightPixels * .9f).toInt()
        dialogWindow.attributes = layoutParams
    }

    fun initScreen(
        binding: DialogRemoteSurveyBinding
    ) {
        binding.webview.run {

            settings.javaScriptEnabled = true
            binding.progressBar.visibility = View.VISIBLE
            // Throws if the arguments carry no URL; instances made by newInstance always carry
            // one.
            loadUrl(surveyUrl!!)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.progressBar.visibility = View.GONE
                }
            }

            // Closing dismisses the whole dialog fragment, and onDestroy then stops the WebView.
            binding.closeButton.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Read from the arguments on every access; requireArguments throws IllegalStateException when
     * the fragment has no arguments bundle.
     */
    val surveyUrl: String? get() = requireArguments().getString(ARG_WEBVIEW_URL)

    companion object {

        private const val ARG_WEBVIEW_URL = "ARG_WEBVIEW_URL"

        // Keeping the URL in the arguments lets it survive the fragment being recreated, because
        // Android restores fragment arguments.
        fun newInstance(url: String): RemoteSurveyDialog {
            return RemoteSurveyDialog().apply {
                arguments = bundleOf(ARG_WEBVIEW_URL to url)
            }
        }
    }
}
