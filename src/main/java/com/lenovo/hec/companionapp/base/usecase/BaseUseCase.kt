/*
 * Synchronous use case base; invoke calls execute, and Params may be nullable.
 */
package com.lenovo.hec.companionapp.base.usecase

abstract class BaseUseCase<in Params, out Result> {
  operator fun invoke(params: Params): Result {
    return execute(params)
  }

  abstract fun execute(params: Params): Result
}
