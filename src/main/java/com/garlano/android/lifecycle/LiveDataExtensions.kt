/*
 * Upcasts a MutableLiveData so callers receive it only as LiveData.
 */
package com.garlano.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

val <T> MutableLiveData<T>.readOnly
    get() = this as LiveData<T>
