/*
 * Single shared state shown when no device is paired.
 */
package com.lenovo.hec.companionapp

object NotPaired : LandingPageState()
