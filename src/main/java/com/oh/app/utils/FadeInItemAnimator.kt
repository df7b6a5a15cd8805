/*
 * Fades RecyclerView items in when added and out when removed, in place of FlexibleItemAnimator's
 * default add and remove effects. preAnimateAddImpl makes a new item fully transparent so
 * animateAddImpl can raise it to opaque over the add duration. Removal lowers alpha to zero over
 * the remove duration. Both share the animator's interpolator.
 */
package com.oh.app.utils

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.common.FlexibleItemAnimator

//渐变动画类
class FadeInItemAnimator: FlexibleItemAnimator() {

    override fun animateAddImpl(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Add visible animation immediately using default ViewPropertyAnimator
        ViewCompat.animate(itemView)
                .alpha(1.0f) //设置变化后的透明度
                .setDuration(addDuration)  //设置时长
                .setInterpolator(mInterpolator)
                .setListener(DefaultAddVpaListener(holder))
                .start()
    }

    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder): Boolean {
        // Set init settings for animateAddImpl
        val itemView = holder.itemView
        // Starting at alpha 0 is what makes the fade visible; an item already at 1 would not
        // change.
        itemView.alpha = 0f
        return true
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder, position: Int) {
        // Add hidden animation immediately using default ViewPropertyAnimator
        val itemView = holder.itemView
        ViewCompat.animate(itemView)
                .alpha(0f) //设置变化后的透明度
                .setDuration(removeDuration) //设置时长
                .setInterpolator(mInterpolator)
                .setListener(DefaultRemoveVpaListener(holder))
                .start()
    }
}
