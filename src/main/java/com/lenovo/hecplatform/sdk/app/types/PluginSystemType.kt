/*
 * Enumerates the two plugin system types, Windows and Android.
 */
package com.lenovo.hecplatform.sdk.app.types

enum class PluginSystemType{
  Windows,
  Android
}
