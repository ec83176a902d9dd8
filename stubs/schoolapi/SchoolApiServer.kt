// Stand-in for the school's API server, which can't be had here: answers the calls of APIInterface
// on 127.0.0.1 from a JSON data file, and keeps what it is sent in memory for its caller to read.
package schoolapi

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class SchoolApiServer(port: Int, dataFile: File) {
    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val students = data.getAsJsonArray("students").map { it.asJsonObject }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    // The attendance sent for each schedule id, and the schedules whose meeting has started
    val attendance = HashMap<Int, JsonObject>()
    val startedMeetings = HashSet<Int>()

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, reply) = when {
            path == "/class-students" -> 200 to mapOf("data" to students
                .filter { it["class_id"].asString == query["class_id"] && it["division_id"].asString == query["division_id"] }
                .map { mapOf("id" to it["id"].asInt, "name" to it["name"].asString) })
            path.startsWith("/daily-attendance/") -> markAttendance(path.substringAfterLast('/').toInt(), body)
            path == "/generate-class-token" -> generateClassToken(params(body))
            path == "/notifications" -> 200 to notifications(query["user_id"], query["page"]?.toInt() ?: 1)
            else -> 404 to mapOf("message" to "Not found")
        }
        val bytes = Gson().toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun markAttendance(scheduleId: Int, body: String): Pair<Int, Map<String, Any>> {
        val marks = try { JsonParser().parse(body) } catch (e: JsonSyntaxException) { null }
        if (marks == null || !marks.isJsonObject) return 400 to mapOf("success" to false, "message" to "Body is not a JSON object")
        val ids = marks.asJsonObject.keySet()
        val unknown = ids.firstOrNull { id -> students.none { it["id"].asString == id } }
        val message = when {
            ids.isEmpty() -> "No students to mark"
            unknown != null -> "Unknown student id $unknown"
            else -> null
        }
        if (message != null) return 200 to mapOf("success" to false, "message" to message)
        attendance[scheduleId] = marks.asJsonObject
        return 200 to mapOf("success" to true, "message" to "Attendance marked for ${ids.size} students")
    }

    // A teacher (no student_id) starts the meeting; a student can join only a started one
    private fun generateClassToken(form: Map<String, String>): Pair<Int, Map<String, Any>> {
        val scheduleId = form.getValue("schedule_id").toInt()
        if (form["student_id"] == null) startedMeetings.add(scheduleId)
        else if (scheduleId !in startedMeetings) return 404 to mapOf("message" to "Meeting not started")
        return 200 to mapOf("data" to UUID.randomUUID().toString(), "meet_url" to data["meet_host"].asString, "room" to "class-$scheduleId")
    }

    private fun notifications(userId: String?, page: Int): Map<String, Any> {
        val all = data.getAsJsonObject("notifications").getAsJsonArray(userId)?.toList().orEmpty()
        return mapOf("data" to all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE), "last_page" to maxOf(1, (all.size + PAGE_SIZE - 1) / PAGE_SIZE))
    }

    private fun params(text: String?) = text.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    companion object {
        const val PAGE_SIZE = 10
    }
}
