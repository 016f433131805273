/*
 * The sealed root of the menu entries, so the presenter's when can dispatch on each subtype.
 */
package com.lenovo.hec.companionapp.menu

sealed class LandingPageMenu
