/*
 * Closed base type for states passed to onStateUpdated.
 */
package com.lenovo.hec.companionapp

sealed class LandingPageState
