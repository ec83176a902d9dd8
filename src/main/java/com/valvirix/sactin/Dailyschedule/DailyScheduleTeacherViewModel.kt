package com.valvirix.sactin.Dailyschedule

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Student.StudentModel

class DailyScheduleTeacherViewModel : ViewModel() {
    // Null until the class's students are loaded
    var studentList: ArrayList<StudentModel>? = null
}
