/*
 * Marker type that bounds the state held by a BaseViewModel.
 */
package com.lenovo.hec.companionapp.base

interface ViewState
