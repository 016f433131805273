/*
 * Base for use cases that return a Flow, run through invoke.
 */
package com.lenovo.hec.companionapp.base.usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

abstract class BaseFlowUseCase<in Params : Any, out Result> {
  operator fun invoke(params: Params): Flow<Result> {
    // flowOn moves only upstream emission to IO; collectors keep their own context.
    return execute(params).flowOn(Dispatchers.IO)
  }

  protected abstract fun execute(params: Params): Flow<Result>
}
