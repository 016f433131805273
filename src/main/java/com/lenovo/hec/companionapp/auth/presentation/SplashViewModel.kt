/*
 * Asks GetDependentPackageNamesUseCase which packages still need installing and turns the answer
 * into events for the splash screen. On the first emission only, it holds the result back so that
 * at least BuildConfig.splashScreenWaitTime has passed since the call began. An empty install list
 * leads to StartFreeBoard, a non-empty one to GetDependentPackagesEvent, and an error to
 * ShowGetDependencyPackagesError.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.BuildConfig
import com.lenovo.hec.companionapp.auth.domain.GetDependentPackageNamesUseCase
import com.lenovo.hec.companionapp.auth.presentation.events.GetDependentPackagesEvent
import com.lenovo.hec.companionapp.auth.presentation.events.ShowGetDependencyPackagesError
import com.lenovo.hec.companionapp.base.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val getDependentPackageNamesUseCase: GetDependentPackageNamesUseCase
) : BaseViewModel<SplashViewState>(SplashViewState) {

    private val minWaitTime = BuildConfig.splashScreenWaitTime
    /**
     * Cleared after the first delay, so later emissions and later calls on the same ViewModel are
     * never delayed.
     */
    private var is1stRun = true

    fun checkDependentPackages() {
        val startTime = System.currentTimeMillis()
        getDependentPackageNamesUseCase(Unit)
            .onEach {
                if (is1stRun) {
                    // 获取操作结束时的时间
                    val endTime = System.currentTimeMillis()
                    // 计算操作耗时
                    val elapsedTime: Long = endTime - startTime
                    // With minWaitTime 2000 and elapsed 500 the wait is 1500; with elapsed 2500 it
                    // is -500, which is raised to 0.
                    val sleepTime: Long = (minWaitTime - elapsedTime).coerceIn(0, minWaitTime)
                    // The delay runs in onEach, so the collector below sees the emission only
                    // after it ends.
                    delay(sleepTime)
                    is1stRun = false
                }
            }.collectInViewModelScope {
                when (it) {
                    is APIResponse.Success -> {
                        // An empty list means nothing is missing; otherwise the whole response
                        // value goes along with the event.
                        if (it.value.packagesToInstall.isEmpty()) {
                            Timber.d("check dependent packages ok... start panel")
                            postEvent(StartFreeBoard)
                        } else {
                            postEvent(GetDependentPackagesEvent(it.value))
                        }
                    }
                    is APIResponse.Error -> {
                        // The error text carries the cause's message, which can read as null.
                        postEvent(ShowGetDependencyPackagesError("Get dependent packages error: ${it.cause.message}"))
                    }
                }
            }
    }

}
