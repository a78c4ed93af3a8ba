package com.obvalin.database

import android.content.Context
import com.google.gson.Gson
import com.obvalin.model.Task

/**
 * The local task store: each task as its Gson JSON in the SharedPreferences file "tasks", keyed by job id.
 */
object RealmOperations {
    private fun tasks(context: Context) = context.getSharedPreferences("tasks", Context.MODE_PRIVATE)

    fun getTask(context: Context, jobId: String?): Task? =
        tasks(context).getString(jobId, null)?.let { Gson().fromJson(it, Task::class.java) }

    /** Writes the task only when one with its job id is stored. */
    fun updateTaskIfExist(context: Context, task: Task) {
        val tasks = tasks(context)
        if (tasks.contains(task.job_id)) {
            tasks.edit().putString(task.job_id, Gson().toJson(task)).apply()
        }
    }
}
