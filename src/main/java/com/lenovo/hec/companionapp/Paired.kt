/*
 * Landing state carrying the paired device's name for display.
 */
package com.lenovo.hec.companionapp

class Paired(val deviceName: String) : LandingPageState()
