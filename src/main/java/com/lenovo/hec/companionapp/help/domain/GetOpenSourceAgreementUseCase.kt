/*
 * Reads the bundled third-party notice file from the app's assets and emits its whole text once as
 * a flow. The flow is cold, so the file is read again on every collection. A read failure produces
 * an empty string rather than an error.
 */
package com.lenovo.hec.companionapp.help.domain

import android.content.Context
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class GetOpenSourceAgreementUseCase @Inject constructor(@ApplicationContext private val context: Context) :
    BaseFlowUseCase<Unit, String>() {

    override fun execute(params: Unit): Flow<String> {
        return flow {
            val licensesText = try {
                // A null assets manager gives an empty string, and use closes the reader even when
                // reading throws.
                context.assets?.open(LICENCES_FILE)?.reader()?.use { it.readText() } ?: ""
            } catch (e: IOException) {
                Timber.e(e, "Unable to read license file")
                ""
            }
            emit(licensesText)
        }
    }

    companion object {
        private const val LICENCES_FILE = "ThirdPartyNotice.md"
    }
}
