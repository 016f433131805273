/*
 * Carries no message or cause; only its type marks an exceeded retry threshold.
 */
package com.lenovo.hec.companionapp.mqtt.udp.wrapper.exception

class RetryThresholdExceededException : Exception()
