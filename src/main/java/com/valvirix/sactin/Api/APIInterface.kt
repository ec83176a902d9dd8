/*
 * Declares the school API calls for Retrofit and the Gson result classes they decode into. Class
 * and division, user and page go as URL queries, the attendance marks go as a JSON body under the
 * schedule path, and the token request goes as a form.
 */
package com.valvirix.sactin.Api

import com.google.gson.JsonObject

import com.valvirix.sactin.Notification.Notifications.MyNotificationModel
import com.valvirix.sactin.Student.StudentModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface APIInterface {
    @GET("class-students")
    fun getClassStudents(@Query("class_id") classId: Int, @Query("division_id") divisionId: Int): Call<Model.GetClassStudentsResult>

    /**
     * The body is a JSON object from student id to 1 or 0, as getAttendanceMappedJson builds it.
     */
    @POST("daily-attendance/{scheduleId}")
    fun MarkDailyAttendance(@Body params: JsonObject, @Path("scheduleId") scheduleId: Int): Call<Model.MarkDailyAttendanceResult>

    // A null studentId leaves the field out, as when a teacher starts the meeting
    @FormUrlEncoded
    @POST("generate-class-token")
    fun generateClassToken(@Field("student_id") studentId: Int?, @Field("user_id") userId: Int, @Field("schedule_id") scheduleId: Int): Call<Model.GenerateClassTokenResult?>

    @GET("notifications")
    fun getMyNotifications(@Query("user_id") userId: Int, @Query("page") page: Int): Call<Model.MyNotificationsResult>

    /**
     * Property names must equal the JSON keys, such as last_page, since Gson matches them by name.
     */
    class Model {
        data class GetClassStudentsResult(val data: ArrayList<StudentModel>)
        data class MarkDailyAttendanceResult(val success: Boolean?, val message: String)
        data class GenerateClassTokenResult(val data: String, val meet_url: String?, val room: String)
        data class MyNotificationsResult(val data: ArrayList<MyNotificationModel>, val last_page: Int)
    }
}
