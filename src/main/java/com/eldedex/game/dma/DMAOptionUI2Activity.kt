/*
 * Shows the first DMA consent prompt. Accepting stores consent as granted through
 * HWFirebaseManager, pressing back stores it as refused, and either way the screen closes. The
 * second button hands over to DMAOptionUI2ConfigActivity for item-by-item choice and closes this
 * screen without storing anything.
 */
package com.eldedex.game.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.eldedex.game.R
import com.eldedex.game.base.BaseActivity
import com.eldedex.game.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {
    companion object {
        private val TAG = "QGDMAUI2Act"

        @JvmStatic
        fun start(
            activity: Activity,
        ) {
            val intent = Intent(activity, DMAOptionUI2Activity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hw_dma_activity_option2)

        setupListeners()
    }

    private fun onAcceptClick(view: View) {
        Log.d(TAG, "Accept")
        HWFirebaseManager.getInstance().setDMAConfig(true)
        finish()
    }


    private fun setupListeners() {
        findViewById<Button>(R.id.btn_1)?.setOnClickListener { onAcceptClick(it) }
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { onOpenConfigClick(it) }

        // 处理返回按钮点击
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Enabled from the start, this callback replaces the default back behaviour, so
                // leaving by back counts as a refusal.
                override fun handleOnBackPressed() {
                    Log.d(TAG, "Back button pressed")
                    HWFirebaseManager.getInstance().setDMAConfig(false)
                    finish()
                }
            },
        )
    }

    private fun onOpenConfigClick(view: View) {
        // Finishing here means that pressing back on the config screen does not return to this
        // prompt.
        DMAOptionUI2ConfigActivity.start(this)
        finish()
    }
}
