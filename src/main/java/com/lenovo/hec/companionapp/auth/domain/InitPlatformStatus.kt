/*
 * Outcomes of platform setup; AuthRepository.initPlatform emits only SUCCESS or ERROR.
 */
package com.lenovo.hec.companionapp.auth.domain

enum class InitPlatformStatus {
    SUCCESS, ERROR, PACKAGES_NOT_INSTALLED
}
