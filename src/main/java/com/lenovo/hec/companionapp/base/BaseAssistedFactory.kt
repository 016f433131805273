/*
 * Builds a VM from an initial state; provideFactory wraps this.
 */
package com.lenovo.hec.companionapp.base

interface BaseAssistedFactory<VS, VM> {
    fun create(initialState: VS): VM
}
