/*
 * Interface whose default methods return the standard Dispatchers; an implementer overrides only
 * those it must swap.
 */
package com.lenovo.hec.companionapp.coroutines.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
  fun default_(): CoroutineDispatcher {
      return Dispatchers.Default
  }

  fun io(): CoroutineDispatcher {
      return Dispatchers.IO
  }

  /**
   * Dispatchers.Main needs a main dispatcher at runtime, such as Android's.
   */
  fun main(): CoroutineDispatcher {
      return Dispatchers.Main
  }

  fun unconfined(): CoroutineDispatcher {
      return Dispatchers.Unconfined
  }
}
