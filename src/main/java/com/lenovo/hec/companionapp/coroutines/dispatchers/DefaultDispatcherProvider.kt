/*
 * Injectable DispatcherProvider that keeps every interface default, returning the standard
 * Dispatchers.
 */
package com.lenovo.hec.companionapp.coroutines.dispatchers

import javax.inject.Inject

class DefaultDispatcherProvider @Inject constructor() : DispatcherProvider
