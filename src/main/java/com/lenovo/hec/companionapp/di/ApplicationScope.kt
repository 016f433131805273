package com.lenovo.hec.companionapp.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Annotation class that will be used to provide CoroutineScope that lives for lifetime of application
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
