/*
 * Shows one row per student with a present check box and keeps each choice in an array by
 * position, so ticks survive row recycling; getAttendanceMappedJson turns that array into the body
 * for marking attendance.
 */
package com.valvirix.sactin.Dailyschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// A row per student with a present check box; every student starts present
class DailyAttendanceAdapter(val students: ArrayList<StudentModel>, val listener: OnListClickListener) :
    RecyclerView.Adapter<DailyAttendanceAdapter.ViewHolder>() {
    /**
     * Sized once from students, so the list must keep its size while the adapter lives, or the
     * indexes miss.
     */
    private val present = BooleanArray(students.size) { true }

    interface OnListClickListener {
        fun onItemEdit(item: StudentModel)
        fun onItemClick(item: StudentModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_attendance, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = students[position]
        holder.textViewName.text = item.name
        // Cleared first, so that a recycled row's old listener isn't called
        holder.checkBoxPresent.setOnCheckedChangeListener(null)
        holder.checkBoxPresent.isChecked = present[position]
        // The listener captures this bind's position, so each box writes only its own student's
        // slot.
        holder.checkBoxPresent.setOnCheckedChangeListener { _, isChecked -> present[position] = isChecked }
        holder.itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }

    override fun getItemCount(): Int {
        return students.size
    }

    fun getAttendanceMappedJson(): JsonObject {
        val json = JsonObject()
        // Keys are student ids as strings and values are 1 for present or 0 for absent; for ids 1,
        // 2, 3 with the second unticked this gives {"1":1,"2":0,"3":1}.
        students.forEachIndexed { i, student -> json.addProperty(student.id.toString(), if (present[i]) 1 else 0) }
        return json
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName = mView.findViewById<TextView>(R.id.textViewName)
        val checkBoxPresent = mView.findViewById<CheckBox>(R.id.checkBoxPresent)
    }
}
