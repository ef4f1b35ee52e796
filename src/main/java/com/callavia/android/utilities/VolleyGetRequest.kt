package com.callavia.android.utilities

import android.net.Uri
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET for a suspended repository call. The listener resumes the continuation with the answer; an
 * error resumes it with the VolleyError, so the caller never hangs.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    private val continuation: Continuation<T>,
    listener: Response.Listener<in String>
) : StringRequest(Method.GET, uri.toString(), { listener.onResponse(it) }, null) {

    // Volley may deliver a cached answer and then the network's answer or error; a continuation
    // takes only the first.
    private var delivered = false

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
