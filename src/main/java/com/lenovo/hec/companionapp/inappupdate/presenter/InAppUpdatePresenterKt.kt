/*
 * Declares one file-private integer constant, visible only within this file.
 */
package com.lenovo.hec.companionapp.inappupdate.presenter

private const val IMMEDIATE_UPDATE_REQUEST_CODE = 1867
