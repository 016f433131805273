package com.lenovo.hecplatform.sdk.app.types

/**
 * Defines the kinds of capabilities a device can provide.
 */
enum class ProvidedCapabilityType{
    Renderer,
    Storage,
    Input,
    Network
}
