/*
 * Drives DailyScheduleTeacherActivity under Robolectric against the local server. start stores a
 * user and opens the activity with schedule 31, and the other helpers read and click views in its
 * details dialog. The tests cover what the dialog shows by role, how Start Meeting ends in a
 * meeting, a link or a toast, and how the attendance screen saves marks or fails; server state
 * such as started meetings lasts for one test, so later clicks see the effect of earlier ones.
 */
package com.valvirix.sactin

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.Common.SMSUtils.TEACHER_CODE
import com.valvirix.sactin.Dailyschedule.DailyAttendanceAdapter
import com.valvirix.sactin.Dailyschedule.DailyAttendanceMarkFragment
import com.valvirix.sactin.Dailyschedule.DailyScheduleModel
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherActivity
import com.valvirix.sactin.Dailyschedule.SactinMeetWebViewActivity
import com.valvirix.sactin.Dailyschedule.ScheduleDetailsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DailyScheduleTeacherActivityTest : StubServerTest() {
    // The schedule's attendance status is the role, so the tick shows only for the teacher
    private fun start(role: Int, classId: Int = 10, publish: Int = 2, link: String? = null, studentId: Int? = null): DailyScheduleTeacherActivity {
        storeUser(7, role)
        val schedule = DailyScheduleModel(31, classId, 1, "2023-04-05", "14:30:00", "15:15:00", "Fractions", publish, role, link,
            DailyScheduleModel.Subject("Maths"), DailyScheduleModel.MClass("Class 10"), DailyScheduleModel.Division("A"), DailyScheduleModel.User("Mrs. Nair"))
        val intent = Intent(app, DailyScheduleTeacherActivity::class.java).putExtra("schedule", schedule)
        // The extra is put only when studentId is given; the meeting test relies on it reaching
        // the token request as student_id, which the server reads as a student joining.
        studentId?.let { intent.putExtra("student_id", it) }
        return Robolectric.buildActivity(DailyScheduleTeacherActivity::class.java, intent).setup().get()
    }

    private fun dialog(activity: DailyScheduleTeacherActivity) =
        activity.supportFragmentManager.findFragmentByTag(ScheduleDetailsDialogFragment.TAG)?.view

    private fun shown(activity: DailyScheduleTeacherActivity, id: Int) = dialog(activity)!!.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(activity: DailyScheduleTeacherActivity, id: Int) = dialog(activity)!!.findViewById<View>(id).performClick()

    private fun startedActivity(): Intent {
        var started: Intent? = null
        // nextStartedActivity takes each intent off Robolectric's record, and the wait covers
        // starts that happen only after a server reply.
        waitUntil { started = shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun detailsDialogShowsTheScheduleByRole() {
        val teacher = start(TEACHER_CODE)
        val texts = listOf(R.id.textViewSubjectName, R.id.textViewClass, R.id.textViewDescription, R.id.textViewTeacherName, R.id.textViewDate, R.id.textViewTime, R.id.buttonStart)
            .map { dialog(teacher)!!.findViewById<TextView>(it).text.toString() }
        // Class and division are joined by a space, and the date and the 24-hour times are shown
        // reformatted, e.g. 14:30:00 as 02:30 PM.
        assertEquals(listOf("Maths", "Class 10 A", "Fractions", "Mrs. Nair", "05 Apr, 2023", "02:30 PM - 03:15 PM", "Start Meeting"), texts)
        assertTrue(shown(teacher, R.id.imageViewTick) && shown(teacher, R.id.layout_options))

        val student = start(1, publish = 1)
        // With publish status 1 and no link the student sees no tick, options or Start button; the
        // next line shows that a link alone brings the button back.
        assertFalse(shown(student, R.id.imageViewTick) || shown(student, R.id.layout_options) || shown(student, R.id.buttonStart))
        assertTrue(shown(start(1, publish = 1, link = "https://x.test"), R.id.buttonStart))
        click(student, R.id.buttonCancel)
        waitUntil { dialog(student) == null }
    }

    @Test
    fun startMeetingOpensTheWebViewAndStudentsJoinIt() {
        val student = start(1, studentId = 5)
        click(student, R.id.buttonStart)
        // No teacher has started schedule 31 yet, so the student's token request is refused and
        // the server's message shows as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Meeting not started" }

        click(start(TEACHER_CODE), R.id.buttonStart)
        val meeting = startedActivity()
        // The teacher's request has started meeting 31; role is the stored role, 2 here and 1 for
        // the student below.
        assertEquals(2, meeting.getIntExtra("role", 0))
        val webView = Robolectric.buildActivity(SactinMeetWebViewActivity::class.java, meeting).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The loaded URL is the url extra, a slash, the room class-31 and the token as jwt.
        assertEquals("https://meet.school.test/class-31?jwt=" + meeting.getStringExtra("token"), shadowOf(webView).lastLoadedUrl)

        click(student, R.id.buttonStart)
        assertEquals(1, startedActivity().getIntExtra("role", 0))
    }

    @Test
    fun startMeetingByLinkOrWithoutServer() {
        click(start(1, link = "https://x.test/class"), R.id.buttonStart)
        assertEquals("https://x.test/class", shadowOf(app).nextStartedActivity.dataString)
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves an intent, so the same click now ends in the Unable to open link toast.
        shadowOf(app).checkActivities(true)
        click(start(1, link = "https://x.test/class"), R.id.buttonStart)
        assertEquals("Unable to open link", ShadowToast.getTextOfLatestToast())

        server.stop()
        click(start(TEACHER_CODE), R.id.buttonStart)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_network_message) }
    }

    private fun attendanceScreen(activity: DailyScheduleTeacherActivity): DailyAttendanceMarkFragment {
        click(activity, R.id.layout_attendance)
        // One looper turn lets the navigation to the attendance fragment finish before the host is
        // read.
        waitUntil { true }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as DailyAttendanceMarkFragment
    }

    @Test
    fun markAttendanceSendsEachStudentAndGoesBack() {
        val screen = attendanceScreen(start(TEACHER_CODE))
        // This screen places the date's comma differently from the dialog.
        assertEquals(listOf("Maths", "05, Apr 2023", "02:30 PM - 03:15 PM", "Class 10 A"),
            listOf(screen.textViewSubject.text, screen.textViewDate.text, screen.textViewTime.text, screen.toolbarLayout.subtitle).map { it.toString() })
        // Position 1 holds student 2, so unticking it gives the map asserted below, which the
        // server keeps under schedule 31.
        waitUntil { screen.recyclerViewStudents.findViewHolderForAdapterPosition(2) != null }
        (screen.recyclerViewStudents.findViewHolderForAdapterPosition(1) as DailyAttendanceAdapter.ViewHolder).checkBoxPresent.performClick()
        screen.buttonSave.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Attendance marked for 3 students" }
        assertEquals("{\"1\":1,\"2\":0,\"3\":1}", server.attendance[31].toString())
        // A successful save takes the screen off the back stack.
        assertFalse(screen.isAdded)

        val left = attendanceScreen(start(TEACHER_CODE))
        waitUntil { left.viewModel.studentList != null }
        left.buttonSave.performClick()
        // Pressing back right after Save makes the reply arrive once the screen is gone; it must
        // still end with the progress bar hidden.
        left.activity!!.onBackPressed()
        waitUntil { left.progressBar.visibility == View.GONE }
    }

    @Test
    fun markAttendanceRefusedOrWithoutServerStaysAndBackArrowGoesBack() {
        val screen = attendanceScreen(start(TEACHER_CODE, classId = 99))
        waitUntil { screen.viewModel.studentList != null }
        // Class 99 has no students, so Save sends {} and the server refuses it; success false
        // keeps the screen open.
        screen.buttonSave.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "No students to mark" }
        assertTrue(screen.isAdded)
        (0 until screen.toolbarLayout.childCount).map { screen.toolbarLayout.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitUntil { !screen.isAdded }

        server.stop()
        val offline = attendanceScreen(start(TEACHER_CODE))
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_network_message) }
        // With no student list loaded, Save must do nothing, leaving the list null.
        offline.buttonSave.performClick()
        assertNull(offline.viewModel.studentList)
    }
}
