// Stand-in for the Firebase Realtime Database: no server is reached. The database is the JSON
// tree of stubs/database.json, shaped as a Realtime Database export, and paths are walked in it.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {
    fun getReference(path: String) = DatabaseReference(path)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference(private val path: String) {
    /** Like Firebase, refuses a path holding '.', '#', '$', '[' or ']'. */
    fun child(key: String) =
        if (Regex("[.#$\\[\\]]").containsMatchIn(key)) throw DatabaseException("Invalid Firebase Database path: $key")
        else DatabaseReference("$path/$key")

    /** Reads the tree anew; a path that isn't there gives a snapshot that doesn't exist. */
    fun get(): Task<DataSnapshot> = try {
        var node: Any? = JSONObject(File("stubs/database.json").readText())
        for (key in path.split('/').filter { it.isNotEmpty() }) node = (node as? JSONObject)?.opt(key)
        Tasks.forResult(DataSnapshot(node))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class DatabaseException(message: String) : RuntimeException(message)

class DataSnapshot(val value: Any?) {
    fun exists() = value != null

    fun child(name: String) = DataSnapshot((value as? JSONObject)?.opt(name))
}
