package com.lenovo.hec.companionapp.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf

/**
 * See [flattenMerge]
 */
inline fun <T> flattenMerge(vararg flows: Flow<T>): Flow<T> = flowOf(*flows).flattenMerge()
