/*
 * Base for suspending use cases; invoke forwards to execute in the caller's context.
 */
package com.lenovo.hec.companionapp.base.usecase

abstract class BaseSuspendUseCase<in Params : Any, out Result> {
  suspend operator fun invoke(params: Params): Result {
    return execute(params)
  }

  abstract suspend fun execute(params: Params): Result
}
