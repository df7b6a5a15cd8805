// Stand-in for BannerViewPager's page adapter (com.zhpan.bannerview), which no registry serves.
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    protected val mList = ArrayList<T>()

    internal var pageClickListener: BannerViewPager.OnPageClickListener? = null

    fun setData(list: List<T>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun getLayoutId(viewType: Int): Int

    protected abstract fun bindData(holder: BaseViewHolder<T>, data: T, position: Int, pageSize: Int)

    /**
     * Just the list size; the library's adapter, when looping, reports a far larger count so pages
     * wrap.
     */
    override fun getItemCount(): Int = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.itemView.setOnClickListener { pageClickListener?.onPageClick(it, position) }
        bindData(holder, mList[position], position, mList.size)
    }
}
