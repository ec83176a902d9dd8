/*
 * Lists the user's notifications and pages them in. getNotifications shows the adapter's loading
 * row, asks for page + 1, and on success counts that page, keeps last_page and appends the items;
 * hideLoading drops the loading row after any reply or failure. The scroll listener calls
 * getNotifications again at the bottom of the list while no load is running and pages remain.
 */
package com.valvirix.sactin.Notification.Notifications

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.MyNotificationsResult
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The user's notifications, loaded page by page
class MyNotificationsActivity : AppCompatActivity() {
    lateinit var recyclerViewNotifications: RecyclerView
    lateinit var mAdapter: MyNotificationsAdapter
    // The pages loaded so far, and the last the server has
    var page = 0
    var lastPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerViewNotifications = RecyclerView(this)
        setContentView(recyclerViewNotifications)

        mAdapter = MyNotificationsAdapter(object : MyNotificationsAdapter.OnListClickListener {
            override fun onlistclicked(item: MyNotificationModel) {
            }
        })
        recyclerViewNotifications.layoutManager = LinearLayoutManager(this)
        recyclerViewNotifications.adapter = mAdapter
        recyclerViewNotifications.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolled down to the end of the list, the next page loads if there is one
                if (dy > 0 && !mAdapter.hasLoading && page < lastPage && !recyclerView.canScrollVertically(1)) {
                    getNotifications()
                }
            }
        })
        getNotifications()
    }

    fun getNotifications() {
        mAdapter.hasLoading = true
        // hasLoading is set first so that itemCount already counts the loading row, which sits
        // last at itemCount - 1.
        mAdapter.notifyItemInserted(mAdapter.itemCount - 1)
        val apii = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        // page only advances on a successful reply, so after a failure the next scroll to the
        // bottom asks for the same page again.
        apii.getMyNotifications(SharedPrefManager.getInstance(this).user.id, page + 1)
            .enqueue(object : Callback<MyNotificationsResult> {
                override fun onFailure(call: Call<MyNotificationsResult>, t: Throwable) {
                    hideLoading()
                    Toasty.error(this@MyNotificationsActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }

                override fun onResponse(call: Call<MyNotificationsResult>, response: Response<MyNotificationsResult>) {
                    hideLoading()
                    if (response.isSuccessful) {
                        page++
                        lastPage = response.body()!!.last_page
                        mAdapter.addData(response.body()!!.data)
                    }
                }
            })
    }

    fun hideLoading() {
        mAdapter.hasLoading = false
        // With hasLoading cleared the count no longer includes the loading row, so the row's old
        // position equals the new itemCount.
        mAdapter.notifyItemRemoved(mAdapter.itemCount)
    }
}
