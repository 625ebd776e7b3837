/*
 * Lets the user review DMA consent by category or by service before confirming. The choice lives
 * in the companion's dmaConsent, 1 for allow and 0 for deny, and is loaded from SdkPrefs on
 * create. Allow and Deny change it and make each DmaOptionFragment refresh. Only Confirm passes
 * the choice to HWFirebaseManager, while back always passes a refusal. Two tabs switch between the
 * categories and services fragments, and the privacy and terms links open in HWWebViewActivity.
 */
package com.eldedex.game.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import util.SdkPrefs
import app.session.UserSessionManager
import model.DmaItem
import com.eldedex.game.R
import com.eldedex.game.activity.HWWebViewActivity
import com.eldedex.game.base.BaseActivity
import com.eldedex.game.firebase.HWFirebaseManager
import analytics.AnalyticsInitializer

class DMAOptionUI2ConfigActivity : BaseActivity() {
    companion object {
        private val TAG = "QGDMAUI2ConfigAct"

        @JvmStatic
        fun start(
            activity: Activity,
        ) {
            val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * 用户的选择结果
         */
        private var dmaConsent = 1

        /**
         * This is companion state, so the value is shared by every instance and outlives the
         * activity; it starts at 1 until onCreate reads the stored choice.
         */
        fun getDmaConsent():Int {
            return dmaConsent
        }

        fun setDmaConsent(n: Int) {
            dmaConsent = n
        }
    }
    private var categoriesFragment: DmaOptionFragment? = null
    private var servicesFragment: DmaOptionFragment? = null
    private var categoriesView:TextView? = null
    private var servicesView:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hw_dma_activity_option2_config)
        // The stored option replaces the current value on each create, falling back to 1 (allow)
        // when nothing is saved.
        dmaConsent = SdkPrefs.getInt(this, "SDK_DMA_OPTION", "firebase", 1)
        setupListeners()

        AnalyticsInitializer.start()
    }

    private fun onPrivacyClick(view: View) {
        val url = UserSessionManager.getAnnouncement()
        // This is a prefix check, so values starting with https also go to openUrl; anything else
        // is treated as a page for openPage.
        if(url.startsWith("http")) {
            HWWebViewActivity.openUrl(this, "", url)
        }else {
            HWWebViewActivity.openPage(this, "", url)
        }
    }

    /**
     * 显示指定的Fragment并隐藏其他Fragment
     */
    private fun showFragment(fragment:DmaOptionFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragments = supportFragmentManager.fragments
        for (fm in fragments) {
            // Hiding every fragment the manager holds, not just the two tabs, leaves only the
            // chosen one visible.
            transaction.hide(fm)
        }

        // The first show adds the fragment to the container; later shows only unhide it, so each
        // tab is added once.
        if(!fragment.isAdded) {
            transaction.add(R.id.fragment_container, fragment)
        }else {
            transaction.show(fragment)
        }

        transaction.commit()
        fragment.refresh()
    }

    private fun onConfirmClick(view: View) {
        Log.d(TAG, "Accept")
        // Only 1 counts as consent; 0 or any other value is passed as false.
        HWFirebaseManager.getInstance().setDMAConfig(dmaConsent == 1)
        finish()
    }

    private fun onDenyClick(view: View) {
        // Deny changes only the pending choice; nothing is stored until Confirm.
        dmaConsent = 0
        val fragments = supportFragmentManager.fragments
        for (fm in fragments) {
            if (fm is DmaOptionFragment) {
                fm.refresh()
            }
        }
    }

    private fun onCategoriesClick(view: View?) {
        // The selected tab takes the title colour and the other tab turns white; onServicesClick
        // mirrors this.
        categoriesView?.setTextColor(this.resources.getColor(R.color.sdk_dma_option_title))
        servicesView?.setTextColor(this.resources.getColor(R.color.hw_white))
        categoriesFragment?.let { showFragment(it) }
    }

    private fun onServicesClick(view: View?) {
        servicesView?.setTextColor(this.resources.getColor(R.color.sdk_dma_option_title))
        categoriesView?.setTextColor(this.resources.getColor(R.color.hw_white))
        servicesFragment?.let { showFragment(it) }
    }

    private fun onAllowClick(view: View?) {
        dmaConsent = 1
        val fragments = supportFragmentManager.fragments
        for (fm in fragments) {
            if (fm is DmaOptionFragment) {
                fm.refresh()
            }
        }
    }

    private fun onTermsClick(view: View?) {
        val url = UserSessionManager.getPlatformUrl()
        if(url.startsWith("http")) {
            HWWebViewActivity.openUrl(this, "", url)
        }else {
            HWWebViewActivity.openPage(this, "", url)
        }
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.tv_privacy)?.setOnClickListener { onPrivacyClick(it) }
        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener { onTermsClick(it) }

        // Each list feeds one tab's fragment. Both fragments are built here, but each is added to
        // the container only when first shown.
        val categoryItems = arrayListOf(
            DmaItem(1, "Measurement", "These technologies are used to measure performance on both product and marketing, to provide a better service", "1. Firebase"),
        )
        val serviceItems = arrayListOf(
            DmaItem(1, "Firebase", "Measurement"),
        )

        categoriesFragment = DmaOptionFragment.newInstance(categoryItems)
        servicesFragment = DmaOptionFragment.newInstance(serviceItems)

        categoriesView = findViewById(R.id.tv_catagories)
        servicesView = findViewById(R.id.tv_services)
        // The categories tab starts highlighted, matching the fragment shown at the end of this
        // method.
        categoriesView?.setTextColor(this.resources.getColor(R.color.sdk_dma_option_title))
        servicesView?.setTextColor(this.resources.getColor(R.color.hw_white))
        categoriesView?.setOnClickListener { onCategoriesClick(it) }
        servicesView?.setOnClickListener { onServicesClick(it) }
        findViewById<Button>(R.id.btn_1)?.setOnClickListener { onDenyClick(it) }
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { onAllowClick(it) }
        findViewById<Button>(R.id.btn_3)?.setOnClickListener {
            onConfirmClick(it)
        }

        // Shows the categories tab right away, so the categories list is the one visible on open.
        categoriesFragment?.let { showFragment(it) }

        // 处理返回按钮点击
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.d(TAG, "Back button pressed")
                    // Back always reports a refusal, whatever Allow or Deny set, and closes
                    // without going through Confirm.
                    HWFirebaseManager.getInstance().setDMAConfig(false)
                    finish()
                }
            },
        )
    }
}
