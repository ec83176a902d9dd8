/*
 * Holds one timetable entry with its subject, class, division and teacher nested inside; every
 * part is Serializable, so the whole entry can ride in an intent extra, as the schedule extra
 * does.
 */
package com.valvirix.sactin.Dailyschedule

import java.io.Serializable

data class DailyScheduleModel(
    val id: Int,
    val fk_int_class_id: Int,
    val fk_int_division_id: Int,
    val date_hour_timetable_date: String,
    val time_start_time: String,
    val time_end_time: String,
    val vchr_subject_topic: String,
    val int_publish_status: Int,
    val int_attendance_status: Int,
    val external_link: String?,
    val subject: Subject,
    val mclass: MClass,
    val division: Division,
    val user: User
) : Serializable {
    data class Subject(val subject_name: String) : Serializable
    data class MClass(val class_name: String) : Serializable
    data class Division(val division_name: String) : Serializable
    data class User(val name: String) : Serializable
}
