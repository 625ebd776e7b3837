package com.eldedex.game.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.eldedex.game.R

/**
 * Base Fragment with built-in loading view management.
 *
 * Features:
 * - Automatic loading view initialization
 * - Show/hide loading with optional message
 */
abstract class LoadingFragment : BaseFragment() {

    private var loadingView: FrameLayout? = null
    private var loadingMessageView: TextView? = null

    /**
     * Override this to setup your views after layout inflation.
     * This is called before onViewReady().
     */
    abstract fun initView(view: View)

    /**
     * Override to provide the layout resource ID.
     */
    abstract fun getLayoutId(): Int

    /**
     * Called when the fragment's view is ready and loading view is initialized.
     * Override this instead of onViewCreated() for your initialization logic.
     */
    abstract fun onViewReady()

    /**
     * Order matters: inflate, let the subclass set up views, then look up the loading views;
     * onViewReady runs later from onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val parentView = inflater.inflate(getLayoutId(), container, false)

        // Setup views
        initView(parentView)

        // Initialize loading view
        loadingView = parentView.findViewById(R.id.loading_view)
        // Both may be null when the layout lacks these ids; showLoading and hideLoading then do
        // nothing.
        loadingMessageView = parentView.findViewById(R.id.tv_loading_msg)

        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    /**
     * Show loading indicator with optional message.
     * @param message Optional loading message to display
     */
    fun showLoading(message: String? = null) {
        loadingView?.visibility = View.VISIBLE
        // A null or empty message hides the text, so an earlier message does not linger.
        if (!message.isNullOrEmpty()) {
            loadingMessageView?.apply {
                visibility = View.VISIBLE
                text = message
            }
        } else {
            loadingMessageView?.visibility = View.GONE
        }
    }

    /**
     * Hide loading indicator.
     */
    fun hideLoading() {
        // Leaves the message view as it is; the next showLoading sets its visibility again.
        loadingView?.visibility = View.GONE
    }
}
