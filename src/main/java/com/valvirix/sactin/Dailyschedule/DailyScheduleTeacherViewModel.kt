package com.valvirix.sactin.Dailyschedule

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Student.StudentModel

class DailyScheduleTeacherViewModel : ViewModel() {
    // Null until the students of the schedule scheduleId are loaded
    var studentList: ArrayList<StudentModel>? = null
    /**
     * Both fields survive configuration changes, as a ViewModel does.
     */
    var scheduleId: Int? = null
}
