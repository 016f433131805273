package com.lenovo.hecplatform.sdk.app.types

enum class RequiredCapabilityLocation{
    /**
     * The capability must be used on the local device
     */
    Localhost,

    /**
     * The capability can be used by other device in the homegroup
     */
    Homegroup
}
