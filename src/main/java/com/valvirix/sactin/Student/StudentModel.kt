/*
 * One student, by id and name, as class-students lists them.
 */
package com.valvirix.sactin.Student

data class StudentModel(val id: Int, val name: String)
