package com.callavia.android.utilities

import android.content.ContextWrapper
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity a view is shown in. Views inside Hilt fragments get a wrapped context, so the
 * wrappers are unwrapped down to the activity.
 */
fun View.activity(): AppCompatActivity {
    var context = context
    while (context !is AppCompatActivity)
        context = (context as ContextWrapper).baseContext
    return context
}

val View.activity: AppCompatActivity
    get() = activity()

// Same JVM signature as View.activity(), hence the name.
@JvmName("activityOf")
fun activity(view: View): AppCompatActivity = view.activity()
