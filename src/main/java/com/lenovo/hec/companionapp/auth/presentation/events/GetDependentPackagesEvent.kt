/*
 * Event that carries dependent package data, meaning the package names still to install and a
 * total count.
 */
package com.lenovo.hec.companionapp.auth.presentation.events

import com.lenovo.hec.companionapp.auth.presentation.model.DependentPackagesData
import com.lenovo.hec.companionapp.base.Event

data class GetDependentPackagesEvent(val packagesData: DependentPackagesData) : Event
