/*
 * Shows a list of notifications in a RecyclerView, with one extra loading row after the data while
 * hasLoading is true. getItemCount and getItemViewType both read hasLoading and the size of
 * mValues, so the view type picks the layout in onCreateViewHolder, and onBindViewHolder fills
 * only rows of type 2. addData appends rows and reports only the new range, while clearData
 * empties the list and redraws every row. Tapping a data row passes its model to the listener
 * given at construction.
 */
package com.valvirix.sactin.Notification.Notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class MyNotificationsAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<MyNotificationsAdapter.ViewHolder>() {
    /**
     * Only addData and clearData change this list, and each follows the change with a notify call
     * so the RecyclerView's row count matches getItemCount.
     */
    private val mValues: ArrayList<MyNotificationModel> = ArrayList()
    /**
     * When true, getItemCount is one more than the data size and the row at index mValues.size
     * gets view type 1.
     */
    var hasLoading = false

    interface OnListClickListener {
        fun onlistclicked(item: MyNotificationModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view: View =
    if (viewType == 1) { //Display your Load more UI
    LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
    } else { //Load your list UI
    LayoutInflater.from(parent.context).inflate(R.layout.list_item_mynotification, parent, false)
    }
    return ViewHolder(view)
}

override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    if (holder.itemViewType == 2) {

    // The index is in range here because type 2 is given only to positions below mValues.size.
    val item = mValues[position]
        holder.textViewNotificationTitle.text = item.vchr_notification_title
        holder.textViewContent.text = item.text_notification_content
        holder.textViewNotificationPriority.text =
            "Notification priority: "+item.int_notification_priority.toString()

    // The click listener is set again on every bind so that a recycled row reports the item it now
    // shows, not the one it showed before.
    holder.itemView.setOnClickListener {
        listener.onlistclicked(item)
    }

    // Icon and background depend on the notification type
    when (item.int_notification_type) {
        1 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_notification_bell)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_pink_rounded)
        }
        2 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_homework)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_blue_rounded)
        }
        3 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_assessment)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_orange_rounded)
        }
        4 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_chat)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_red_rounded)
        }
        5 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_exam_book)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_brown_rounded)
        }
        8 -> {
            holder.imageViewNotification.setImageResource(R.drawable.ic_fees)
            holder.ll_image.setBackgroundResource(R.drawable.bg_rect_green_rounded)
        }
    }

    // Seen items are grey and unseen ones are reset, so a recycled grey row doesn't stay grey.
    if(item.int_notification_seen_status == 1) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey))
    } else {
        holder.itemView.background = null
    }
}
}

override fun getItemCount(): Int {
    // For example, with 10 items and hasLoading true the count is 11, and position 10 is the
    // loading row.
    if (hasLoading) {
        return mValues.size + 1
    }
    return mValues.size
}

inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    /**
     * These lookups run once per created holder, not on every bind.
     */
    val ll_image = mView.findViewById<LinearLayout>(R.id.ll_image)
    val imageViewNotification = mView.findViewById<ImageView>(R.id.imageViewNotification)
    val textViewNotificationTitle = mView.findViewById<TextView>(R.id.textViewNotificationTitle)
    val textViewContent = mView.findViewById<TextView>(R.id.textViewContent)
    val textViewNotificationPriority = mView.findViewById<TextView>(R.id.textViewNotificationPriority)

val context: Context = mView.context

val constraint_layout= mView.findViewById<ConstraintLayout>(R.id.constraint_layout)
}

override fun getItemViewType(position: Int): Int {
    // The extra row after the data is the loading indicator
    return if (mValues.size == position && hasLoading)
    // These values are the ones onCreateViewHolder and onBindViewHolder compare against.
    1
    else 2
}

fun addData(notificationItems: ArrayList<MyNotificationModel>) {
    // The size is read before addAll, so with 10 rows and 5 new items the insert covers positions
    // 10 to 14.
    val startIndex = mValues.size
    mValues.addAll(notificationItems)
    notifyItemRangeInserted(startIndex, notificationItems.size)
}

fun clearData() {
    // Every row, including any loading row, is redrawn, because the whole list is reported as
    // changed.
    mValues.clear()
    notifyDataSetChanged()
}
}
