/*
 * Lists one tab's DmaItems as text rows. newInstance() passes the items in through the arguments
 * Bundle, and refresh() rebuilds the rows from scratch each time it runs.
 */
package com.eldedex.game.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.eldedex.game.base.BaseFragment
import model.DmaItem

/** One tab of the DMA config screen: its items and the current choice. */
class DmaOptionFragment : BaseFragment() {
    /**
     * This stays null until onCreateView(), so a refresh() called earlier does nothing.
     */
    private var list: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        refresh()
        return list!!
    }

    fun refresh() {
        val list = list ?: return
        list.removeAllViews()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        for (item in requireArguments().getSerializable("items") as ArrayList<DmaItem>) {
            // Every row reads the same stored consent: 1 shows Allowed and any other value shows
            // Denied.
            val choice = if (DMAOptionUI2ConfigActivity.getDmaConsent() == 1) "Allowed" else "Denied"
            // The services line is added only when services is non-empty.
            val text = "${item.title}: $choice\n${item.description}" + if (item.services.isEmpty()) "" else "\n${item.services}"
            list.addView(TextView(requireContext()).apply { this.text = text; setPadding(0, 16, 0, 16) })
        }
    }

    companion object {
        fun newInstance(items: ArrayList<DmaItem>) = DmaOptionFragment().apply {
            // The items are kept in the arguments so they survive the fragment being recreated.
            arguments = Bundle().apply { putSerializable("items", items) }
        }
    }
}
