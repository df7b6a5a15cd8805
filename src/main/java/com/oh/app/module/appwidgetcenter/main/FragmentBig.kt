/*
 * Lists two large widget entries in a vertical smooth-scrolling list. It follows the banner list's
 * lifecycle: the attached Activity builds the layout manager and the items, the list is rebuilt on
 * each view creation, and it is handed to the adapter again on resume.
 */
package com.oh.app.module.appwidgetcenter.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.oh.app.databinding.AppWidgetFragmentBigBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import unnamed.AbstractAdapterItem
import unnamed.StringDecoder
import unnamed.WidgetDataProvider

class FragmentBig : Fragment() {
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>
    private lateinit var activity: Activity
    private lateinit var binding: AppWidgetFragmentBigBinding

    private val items = ArrayList<AbstractAdapterItem<*>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException for a non-Activity host, and must precede onCreateView, which
        // reads it.
        activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AppWidgetFragmentBigBinding.inflate(inflater, container, false)

        adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)

        // Without this clear, a recreated view would append two more entries to the surviving
        // list, giving four.
        items.clear()
        items.add(DisplayItemBig(activity, WidgetDataProvider[StringDecoder.decode("")]))
        items.add(DisplayItemBig(activity, WidgetDataProvider[StringDecoder.decode("")]))

        adapter.updateDataSet(items, false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Passes the same two items back to the adapter, without animation, whenever the fragment
        // returns to the foreground.
        adapter.updateDataSet(items, false)

    }
}
