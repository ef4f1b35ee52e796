package com.callavia.android.utilities

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A form POST for a suspended repository call. The listener resumes the continuation with the
 * answer; an error resumes it with the VolleyError, so the caller never hangs.
 */
class VolleyPostRequest<T>(
    url: String,
    private val params: Map<String, String>,
    private val continuation: Continuation<T>,
    listener: Response.Listener<in String>
) : StringRequest(Method.POST, url, { listener.onResponse(it) }, null) {

    // As in VolleyGetRequest, only the first delivery reaches the continuation.
    private var delivered = false

    override fun getParams(): Map<String, String> = params

    override fun deliverResponse(response: String) {
        if (delivered) return
        delivered = true
        super.deliverResponse(response)
    }

    override fun deliverError(error: VolleyError) {
        if (delivered) return
        delivered = true
        continuation.resumeWithException(error)
    }
}
