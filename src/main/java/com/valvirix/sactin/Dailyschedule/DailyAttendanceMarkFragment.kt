/*
 * Shows one teacher schedule entry and lets the teacher submit attendance for its class and
 * division. The schedule arrives as a serialized "schedule" argument. onCreateView binds the
 * views, then onActivityCreated fills the header, wires the save and back actions, and either
 * reuses or fetches the student list. The student list and the id of the schedule it belongs to
 * live in a view model scoped to the activity, so they outlive this fragment's view. Saving reads
 * the marks from the adapter, posts them with the schedule id and navigates up only when the
 * server reports success.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetClassStudentsResult
import com.valvirix.sactin.Api.APIInterface.Model.MarkDailyAttendanceResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyAttendanceMarkFragment : Fragment() {
    lateinit var viewModel: DailyScheduleTeacherViewModel
    lateinit var mSchedule : DailyScheduleModel;
    lateinit var textViewSubject: TextView
    lateinit var textViewDate: TextView
    lateinit var textViewTime: TextView
    lateinit var progressBar: ProgressBar
    lateinit var recyclerViewStudents: RecyclerView
    lateinit var textViewNoData: TextView
    lateinit var toolbarLayout: Toolbar
    lateinit var buttonSave: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Optional read: with no arguments mSchedule stays unset here and is assigned later in
        // onActivityCreated.
        arguments?.let {
            mSchedule = it.getSerializable("schedule") as DailyScheduleModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_shedule_attendance, container, false)

        textViewSubject = view.findViewById(R.id.textViewSubject)
        textViewDate = view.findViewById(R.id.textViewDate)
        textViewTime = view.findViewById(R.id.textViewTime)
        progressBar = view.findViewById(R.id.progressBar)
        recyclerViewStudents = view.findViewById(R.id.recyclerViewStudents)
        textViewNoData = view.findViewById(R.id.textViewNoData)
        toolbarLayout = view.findViewById(R.id.toolbarLayout)
        buttonSave = view.findViewById(R.id.buttonSave)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping the view model to the activity rather than the fragment is what keeps the cached
        // student list across visits to this screen.
        viewModel = ViewModelProvider(requireActivity()).get(DailyScheduleTeacherViewModel::class.java)

        // requireArguments throws when the fragment has no arguments, so mSchedule is always set
        // past this line even if the optional read in onCreate was skipped.
        mSchedule = requireArguments().getSerializable("schedule") as DailyScheduleModel

        textViewSubject.text = mSchedule.subject.subject_name
        toolbarLayout.subtitle = mSchedule.mclass.class_name + " " + mSchedule.division.division_name
        textViewTime.text = SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", mSchedule.time_start_time) + " - " + SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", mSchedule.time_end_time)
        textViewDate.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd, MMM yyyy", mSchedule.date_hour_timetable_date)

        buttonSave.setOnClickListener {
            saveAttendance()
        }

        toolbarLayout.setNavigationOnClickListener{
            activity?.onBackPressed()
        }

        // Reuse the students already loaded into the shared view model for this schedule
        if(viewModel.studentList == null || viewModel.scheduleId != mSchedule.id) {
            // A fetch is needed when nothing is cached or the cache belongs to another schedule,
            // for example a cached scheduleId of 5 while this schedule's id is 7; otherwise the
            // cached list is shown without a network call.
            getStudentList()
        }else{
            initList()
        }
    }

    /**
     * Assigned only by initList, so it stays uninitialized until a student list is available;
     * saveAttendance checks this before using it.
     */
    lateinit var mAdapter: DailyAttendanceAdapter
    fun initList() {
        // Both callbacks are empty, so tapping or editing a row triggers nothing in this fragment.
        val listener: DailyAttendanceAdapter.OnListClickListener = object : DailyAttendanceAdapter.OnListClickListener {
            override fun onItemEdit(item: StudentModel) {
            }

            override fun onItemClick(item: StudentModel) {
            }
        }

        // Relies on studentList having been set, either cached in the view model or just assigned
        // from the server response.
        mAdapter = DailyAttendanceAdapter(viewModel.studentList!!, listener)
        recyclerViewStudents.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerViewStudents.adapter = mAdapter
    }

    fun getStudentList() {
        progressBar.visibility = View.VISIBLE;
        val retrofit = context?.let {
            APIClient.getInstance()!!.getClient(
                it
            )
        }
        val apii = retrofit!!.create(APIInterface::class.java)

        // Students are requested by the schedule's class and division ids, not by the schedule id.
        apii.getClassStudents(mSchedule.fk_int_class_id, mSchedule.fk_int_division_id)
            .enqueue(object : Callback<GetClassStudentsResult> {
                override fun onFailure(call: Call<GetClassStudentsResult>, t: Throwable) {
                    progressBar.visibility = View.GONE;
                    context?.apply {
                        Toasty.error(this, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                            .show()
                    }
                }

                override fun onResponse(
                    call: Call<GetClassStudentsResult>,
                    response: Response<GetClassStudentsResult>
                ) {
                    progressBar.visibility = View.GONE;
                    // A non-success HTTP status only hides the progress bar, leaving the list
                    // empty and showing no message.
                    if (response.isSuccessful) {
                        viewModel.studentList = response.body()!!.data
                        // Storing the id alongside the list is what lets onActivityCreated decide
                        // whether the cache matches this schedule.
                        viewModel.scheduleId = mSchedule.id
                        initList();
                    }
                }

            })
    }

    fun saveAttendance() {
        // A tap on save before the list has loaded returns here without a request or a progress
        // indicator.
        if (!::mAdapter.isInitialized) return
        progressBar.visibility = View.VISIBLE;
        val retrofit = context?.let {
            APIClient.getInstance()!!.getClient(
                it
            )
        }
        val apii = retrofit!!.create(APIInterface::class.java)
        // The payload is built by the adapter from the rows it holds at the moment of the tap.
        val params = mAdapter.getAttendanceMappedJson()

        apii.MarkDailyAttendance(params, mSchedule.id)
            .enqueue(object : Callback<MarkDailyAttendanceResult> {
                override fun onFailure(call: Call<MarkDailyAttendanceResult>, t: Throwable) {
                    progressBar.visibility = View.GONE;
                    context?.apply {
                        Toasty.error(this, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                    }
                }

                override fun onResponse(
                    call: Call<MarkDailyAttendanceResult>,
                    response: Response<MarkDailyAttendanceResult>
                ) {
                    progressBar.visibility = View.GONE;
                    if(response.isSuccessful){
                        // Three outcomes are handled: the success flag true shows the server
                        // message and leaves the screen, false shows the server message as an
                        // error and stays, and an HTTP error shows a fixed text.
                        if(response.body()!!.success == true){
                            context?.apply {
                                Toasty.success(this, response.body()!!.message, Toasty.LENGTH_SHORT).show()
                                // Navigation sits inside the context check, so if the fragment has
                                // been detached by the time the reply arrives, neither the toast
                                // nor the navigation happens.
                                findNavController().navigateUp()
                            }
                        }else{
                            context?.apply{
                                Toasty.error(this, response.body()!!.message, Toasty.LENGTH_SHORT).show()
                            }
                        }
                    }else{
                        context?.apply{
                            Toasty.error(this, "Failed to mark Attendance", Toasty.LENGTH_SHORT).show()
                        }
                    }
                }

            })

    }
}
