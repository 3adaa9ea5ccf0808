/*
 * Carries an event kind plus its payload flattened into one string: the factory functions encode
 * the payload and the typed getters decode it, each first checking the type.
 */
package com.lorvavik.phone.ocr.api.internal.event

data class Event(val type: Type, internal val data: String) {

    companion object {
        fun newNewJkPush() = Event(Type.NEW_JK_PUSH, "")
        /**
         * Both ids are joined by a comma, e.g. 7 and 12 become "7,12", which getJKResult splits
         * again.
         */
        fun newJkResult(id: Long, picId: Long) = Event(Type.JK_RESULT, "$id,$picId")
        fun newClapResult(picId: Long) = Event(Type.CLAP_RESULT, "$picId")
        fun newChangedStudent(studentId: String) = Event(Type.CHANGED_STUDENT, studentId)
    }

    enum class Type {
        NEW_JK_PUSH,
        CHANGED_STUDENT,

        JK_RESULT,
        CLAP_RESULT

    }

    fun getJKResult(): Pair<Long?, Long?> {
        // require throws IllegalArgumentException if this event has another type.
        require(type == Type.JK_RESULT)
        // A part that is not a number yields null rather than throwing.
        return data.split(",").let { it[0].toLongOrNull() to it[1].toLongOrNull() }
    }

    fun getClapResult(): Long? {
        require(type == Type.CLAP_RESULT)
        return data.toLongOrNull()
    }

    fun getChangedStudent(): String {
        require(type == Type.CHANGED_STUDENT)
        return data
    }

    override fun toString(): String {
        return """
            |event:
            |{
            |type : ${type.name},
            |data : $data
            |}""".trimMargin()
    }

}
