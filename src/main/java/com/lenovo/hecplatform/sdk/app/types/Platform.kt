/*
 * Lists device form factors; DeviceDiscoveryResultV2 parcels them by constant name.
 */
package com.lenovo.hecplatform.sdk.app.types

enum class Platform {
  Desktop,
  Laptop,
  Notebook,
  Tablet,
  Mobile,
  AllInOne,
  Other,
  Unknown
}
