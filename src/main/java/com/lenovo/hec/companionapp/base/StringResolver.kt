/*
 * Resolves string resources through the application Context without holding an Activity. The
 * vararg form fills format arguments: "%1$d items" with 3 gives "3 items".
 */
package com.lenovo.hec.companionapp.base

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class StringResolver @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val resources: Resources = context.resources

    operator fun invoke(@StringRes resId: Int): String = resources.getString(resId)

    operator fun invoke(@StringRes resId: Int, vararg args: Any?): String =
        resources.getString(resId, *args)
}
