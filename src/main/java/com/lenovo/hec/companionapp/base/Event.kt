/*
 * Marker type for one-shot messages sent through BaseViewModel's events flow.
 */
package com.lenovo.hec.companionapp.base

interface Event
