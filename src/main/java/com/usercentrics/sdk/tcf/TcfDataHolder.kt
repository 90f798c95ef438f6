/*
 * Hands TCF data to a callback, either at once if data is already stored or later when setTcfData
 * supplies it. Both the data and at most one pending callback sit in atomic references.
 */
package com.usercentrics.sdk.tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import java.util.concurrent.atomic.AtomicReference

internal class TcfDataHolder {

    private val tcfData = AtomicReference<TCFData?>(null)
    private val pendingCallback = AtomicReference<((TCFData) -> Unit)?>(null)

    fun setTcfData(value: TCFData) {
        tcfData.set(value)

        pendingCallback.get()?.invoke(value)
        // Clearing ensures the pending callback fires once. Later setTcfData calls only replace
        // the stored data.
        pendingCallback.set(null)
    }

    fun onTcfDataReady(callback: (TCFData) -> Unit) {
        val data = tcfData.get()
        if (data != null) {
            callback(data)
        } else {
            // Only one callback is kept, so registering again before data arrives replaces the
            // earlier one.
            pendingCallback.set(callback)
        }
    }
}
