/*
 * Shows the schedule's details dialog on first start and, when the dialog asks to mark attendance,
 * navigates the host to the attendance fragment with the same extras.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.valvirix.sactin.R

// The details of the extra "schedule" (a DailyScheduleModel), and its attendance screen
class DailyScheduleTeacherActivity : AppCompatActivity(), ScheduleDetailsDialogFragment.OnDialogClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_schedule_teacher)
        // After a restore the fragment manager brings the dialog back itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val dialog = ScheduleDetailsDialogFragment(this)
            dialog.arguments = intent.extras
            dialog.show(supportFragmentManager, ScheduleDetailsDialogFragment.TAG)
        }
    }

    override fun onMarkAttendanceClicked() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.dailyAttendanceMarkFragment, intent.extras)
    }

    override fun onEditClicked() {
    }

    override fun onDeleteClicked() {
    }
}
