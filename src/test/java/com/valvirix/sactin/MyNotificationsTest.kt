/*
 * Tests MyNotificationsAdapter directly and MyNotificationsActivity against the local server. The
 * adapter test binds one item holder at each position in turn and checks the text, icon,
 * background and seen colour, plus the trailing loading row; the activity tests follow paging on
 * scroll, an empty list and a stopped server.
 */
package com.valvirix.sactin

import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Notification.Notifications.MyNotificationModel
import com.valvirix.sactin.Notification.Notifications.MyNotificationsActivity
import com.valvirix.sactin.Notification.Notifications.MyNotificationsAdapter
import com.valvirix.sactin.R.drawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyNotificationsTest : StubServerTest() {
    @Test
    fun adapterRowsShowEachTypeSeenStatusAndLoadingRow() {
        // mapOf keeps insertion order, so types 1, 2, 3, 4, 5, 8 sit at positions 0 to 5 in the
        // loop below.
        val looks = mapOf(1 to listOf(drawable.ic_notification_bell, drawable.bg_rect_pink_rounded),
            2 to listOf(drawable.ic_homework, drawable.bg_rect_blue_rounded), 3 to listOf(drawable.ic_assessment, drawable.bg_rect_orange_rounded),
            4 to listOf(drawable.ic_chat, drawable.bg_rect_red_rounded), 5 to listOf(drawable.ic_exam_book, drawable.bg_rect_brown_rounded),
            8 to listOf(drawable.ic_fees, drawable.bg_rect_green_rounded))
        val adapter = MyNotificationsAdapter(object : MyNotificationsAdapter.OnListClickListener {
            override fun onlistclicked(item: MyNotificationModel) {}
        })
        val parent = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        // Even types are seen, and each odd type after the first is bound where a seen one was
        adapter.addData(ArrayList(looks.keys.map { MyNotificationModel("Title $it", "Text $it", it, it, 1 - it % 2) }))
        adapter.hasLoading = true
        adapter.addData(arrayListOf(MyNotificationModel("Last", "Text", 1, 1, 0)))
        // There are seven items and, with hasLoading set, one loading row last: item rows are type
        // 2 and the loading row is type 1.
        assertEquals(listOf(2, 2, 2, 2, 2, 2, 2, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // Binding the loading row at position 7 must not fail.
        adapter.bindViewHolder(adapter.createViewHolder(parent, 1), 7)

        val holder = adapter.createViewHolder(parent, 2)
        val grey = ContextCompat.getColor(app, R.color.grey)
        looks.keys.forEachIndexed { position, type ->
            adapter.bindViewHolder(holder, position)
            assertEquals(listOf("Title $type", "Text $type", "Notification priority: $type"),
                listOf(holder.textViewNotificationTitle, holder.textViewContent, holder.textViewNotificationPriority).map { it.text.toString() })
            // createdFromResId gives the resource each drawable was loaded from, e.g. type 8 gets
            // ic_fees on bg_rect_green_rounded.
            assertEquals(looks[type], listOf(shadowOf(holder.imageViewNotification.drawable).createdFromResId, shadowOf(holder.ll_image.background).createdFromResId))
            assertEquals(type % 2 == 0, (holder.itemView.background as? ColorDrawable)?.color == grey)
        }
        // With hasLoading still set, clearing the items leaves only the loading row, so the count
        // is 1.
        adapter.clearData()
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun activityLoadsNextPageOnScrollingToTheEnd() {
        storeUser(7, 1)
        val activity = Robolectric.buildActivity(MyNotificationsActivity::class.java).setup().get()
        val list = activity.recyclerViewNotifications
        waitUntil { !activity.mAdapter.hasLoading && list.findViewHolderForAdapterPosition(0) != null }
        // The server pages by 10, so the first reply fills positions 0 to 9.
        assertEquals(10, activity.mAdapter.itemCount)

        // Scrolling down to the end starts the next page load, whose loading row appears at
        // position 10.
        list.scrollBy(0, 10000)
        assertEquals(1, activity.mAdapter.getItemViewType(10))
        waitUntil { !activity.mAdapter.hasLoading }
        // With 12 notifications last_page is (12 + 9) / 10 = 2, so this scroll only lays out the
        // new rows and loads no third page.
        list.scrollBy(0, 10000)
        assertEquals(12, activity.mAdapter.itemCount)
        assertEquals(2, activity.mAdapter.getItemViewType(11))
        assertEquals("Bus fees for June due", (list.findViewHolderForAdapterPosition(11) as MyNotificationsAdapter.ViewHolder).textViewContent.text)
    }

    @Test
    fun activityWithoutNotificationsOrServer() {
        storeUser(8, 1)
        val empty = Robolectric.buildActivity(MyNotificationsActivity::class.java).setup().get()
        waitUntil { !empty.mAdapter.hasLoading }
        // User 8 has no notifications, so once the reply hides the loading row no rows remain.
        assertEquals(0, empty.mAdapter.itemCount)

        server.stop()
        val offline = Robolectric.buildActivity(MyNotificationsActivity::class.java).setup().get()
        // A failed load also hides the loading row, leaving 0 items.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_network_message) }
        assertEquals(0, offline.mAdapter.itemCount)
    }
}
