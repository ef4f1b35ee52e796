package com.callavia.android.feed.viewholders

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes with observer in place of previous, the one a holder gave on its last bind, so that a
 * holder bound again observes only once. Returns observer, the previous one of the next bind.
 */
fun <T> LiveData<T>.observeInPlaceOf(previous: Observer<T>?, owner: LifecycleOwner, observer: Observer<T>): Observer<T> {
    previous?.let { removeObserver(it) }
    observe(owner, observer)
    return observer
}
