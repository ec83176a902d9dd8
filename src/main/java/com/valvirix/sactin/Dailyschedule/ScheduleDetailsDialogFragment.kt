/*
 * Shows one DailyScheduleModel, passed as the "schedule" argument, in a title-less dialog and lets
 * the user start or join its meeting. onCreateView inflates the layout and caches every view, and
 * onActivityCreated then reads the signed-in user and the arguments, fills the texts and sets
 * controls by role, so the cached views must exist before it runs. Start either opens the
 * schedule's external link or calls generateClassToken, which fetches a token from the server and
 * then launches a separate meet app if installed, or an in-app web view activity if not.
 * Attendance, edit and delete taps go to the optional listener and close the dialog.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils.TEACHER_CODE
import com.valvirix.sactin.Common.SMSUtils.changeDateFormat
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener is a constructor argument held only by this instance, so it is null on any instance
 * built without one, and option taps then only close the dialog.
 */
class ScheduleDetailsDialogFragment(var listener : OnDialogClickListener? = null) : DialogFragment() {
    interface OnDialogClickListener {
        fun onMarkAttendanceClicked()
        fun onEditClicked()
        fun onDeleteClicked()
    }
    lateinit var user : SharedPrefManager.User
    lateinit var buttonStart: Button
    lateinit var buttonCancel : Button
    lateinit var textViewSubjectName: TextView
    lateinit var textViewClass: TextView
    lateinit var textViewTeacherName: TextView
    lateinit var textViewDescription: TextView
    lateinit var textViewTime: TextView
    lateinit var textViewDate: TextView
    lateinit var layout_attendance : LinearLayout
    lateinit var mSchedule : DailyScheduleModel
    /**
     * Stays null unless the arguments hold "student_id", and is sent as it stands with the token
     * request.
     */
    var student_id : Int? = null

    lateinit var layout_options : LinearLayout
    lateinit var layout_edit: LinearLayout
    lateinit var layout_delete: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the dialog's title bar, and the custom style supplies the theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Customdialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_schedule_details, container, false)
        buttonCancel = view.findViewById(R.id.buttonCancel)
        textViewSubjectName = view.findViewById(R.id.textViewSubjectName)
        buttonStart = view.findViewById(R.id.buttonStart)
        textViewClass = view.findViewById(R.id.textViewClass)
        textViewTeacherName = view.findViewById(R.id.textViewTeacherName)
        textViewDescription = view.findViewById(R.id.textViewDescription)
        textViewTime = view.findViewById(R.id.textViewTime)
        textViewDate = view.findViewById(R.id.textViewDate)
        layout_options = view.findViewById(R.id.layout_options)
        layout_attendance = view.findViewById(R.id.layout_attendance)
        layout_delete = view.findViewById(R.id.layout_delete)
        layout_edit = view.findViewById(R.id.layout_edit)
        return view
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the next line means it exists; flags 0 requests no extra package details.
     */
    private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packagename, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        const val TAG = "ScheduleDialog"
    }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

       user = SharedPrefManager.getInstance(requireContext()).user
       mSchedule = requireArguments().getSerializable("schedule") as DailyScheduleModel

       // The containsKey check keeps student_id null when the key is absent, because getInt would
       // otherwise return 0 and that 0 would be sent to the server.
       if (requireArguments().containsKey("student_id")){
           student_id = requireArguments().getInt("student_id")
       }

       // The teacher role gets the start label and the attendance, edit and delete options; every
       // other role gets the join label with the options hidden.
       if (user.role == TEACHER_CODE){
           buttonStart.text = "Start Meeting"
           layout_options.visibility = View.VISIBLE
       }
       else{
           buttonStart.text = "Join"
           layout_options.visibility = View.GONE

           // Students can join only a published meeting or one with an external link
           if (mSchedule.int_publish_status == 2 || !mSchedule.external_link.isNullOrEmpty()){
               buttonStart.visibility = View.VISIBLE
           }
           else{
               buttonStart.visibility = View.GONE
           }
       }

       textViewSubjectName.text = mSchedule.subject.subject_name
       textViewClass.text = mSchedule.mclass.class_name+" "+mSchedule.division.division_name
       textViewDescription.text = mSchedule.vchr_subject_topic
       textViewTeacherName.text = mSchedule.user.name

       textViewDate.text = changeDateFormat("yyyy-MM-dd","dd MMM, yyyy",mSchedule.date_hour_timetable_date)
       // Both ends are converted from 24-hour "HH:mm:ss" to 12-hour "hh:mm aa" and joined with " -
       // ".
       textViewTime.text = changeDateFormat("HH:mm:ss","hh:mm aa",mSchedule.time_start_time)+" - "+changeDateFormat("HH:mm:ss","hh:mm aa",mSchedule.time_end_time)

       buttonCancel.setOnClickListener {
           dismiss()
       }

       // The tick image is shown only when the attendance status equals 2 and hidden for any other
       // value.
       if (mSchedule.int_attendance_status == 2)
           requireView().findViewById<ImageView>(R.id.imageViewTick).visibility = View.VISIBLE
       else
           requireView().findViewById<ImageView>(R.id.imageViewTick).visibility = View.GONE


       buttonStart.setOnClickListener {
           // A null or empty link falls back to the token request. Otherwise an ACTION_VIEW intent
           // opens the link, and if startActivity throws, for example because no app can handle
           // the URI, the catch shows an error toast instead.
           if (mSchedule.external_link.isNullOrEmpty()){
               generateClassToken()
           }
           else {
                try {
                    val launchBrowser = Intent(Intent.ACTION_VIEW)
                    launchBrowser.data = Uri.parse(mSchedule.external_link)
                    context?.startActivity(launchBrowser)
                }catch (e:Exception){
                    context?.let { Toasty.error(it, "Unable to open link", Toast.LENGTH_SHORT).show() }
                }
           }
       }

       // Each option notifies the listener before dismissing, so the listener runs while the
       // dialog is still attached.
       layout_attendance.setOnClickListener {
           listener?.onMarkAttendanceClicked()
           dismiss()
       }

       layout_edit.setOnClickListener{
           listener?.onEditClicked()
           dismiss()
       }

       layout_delete.setOnClickListener{
           listener?.onDeleteClicked()
           dismiss()
       }
    }



    fun generateClassToken(){
        // Builds the Retrofit service from the APIClient singleton with the fragment's current
        // context.
        val apii:APIInterface = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        // enqueue returns at once and the callbacks run once the request finishes, possibly after
        // the fragment has detached, which is why they reach activity and context through safe
        // calls.
        apii.generateClassToken(student_id,user.id, mSchedule.id).enqueue(object : Callback<APIInterface.Model.GenerateClassTokenResult?>{
            override fun onResponse(call: Call<APIInterface.Model.GenerateClassTokenResult?>,response: Response<APIInterface.Model.GenerateClassTokenResult?>) {
                if(response.isSuccessful){
                    activity?.let {
                        if (isPackageInstalled("com.valvirix.sactinmeet",it.packageManager)) {
                            val intent = it.packageManager.getLaunchIntentForPackage("com.valvirix.sactinmeet")
                            intent?.let {
                                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task
                                // rather than on top of this one.
                                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                it.putExtra("token",response.body()!!.data)
                                if (response.body()!!.meet_url!=null)
                                    it.putExtra("url","https://"+response.body()!!.meet_url)
                                it.putExtra("room",response.body()!!.room)
                                if (user.role == TEACHER_CODE)
                                    it.putExtra("role", 2)
                                else
                                    it.putExtra("role", 1)
                                startActivity(it)
                            }
                            // The dialog is closed only on this path; the web-view fallback below
                            // starts its activity and leaves the dialog open.
                            dismiss()
                        }
                        else{
                            // The fallback passes the web view activity the same token, url, room
                            // and role extras as the external app.
                            Toast.makeText(context,"Meet Application Not Found",Toast.LENGTH_SHORT).show()
                            val i = Intent(context, SactinMeetWebViewActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            i.putExtra("token",response.body()!!.data)
                            if (response.body()!!.meet_url!=null)
                                i.putExtra("url","https://"+response.body()!!.meet_url)
                            i.putExtra("room",response.body()!!.room)
                            if (user.role == TEACHER_CODE)
                                i.putExtra("role", 2)
                            else
                                i.putExtra("role", 1)

                            startActivity(i)
                        }
                    }
                }
                else
                    Toast.makeText(context, "Meeting not started", Toast.LENGTH_SHORT).show()
            }
            // This runs when no usable response arrives, for example a network error, and shows
            // the no-network message. A response with an error status reaches onResponse instead
            // and shows "Meeting not started".
            override fun onFailure(call: Call<APIInterface.Model.GenerateClassTokenResult?>, t: Throwable) {
                context?.let { Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show() }
            }
        })
    }
}
