/*
 * Dagger factory that builds AuthApiImpl on each get(). Unlike the factories that take the
 * concrete HECAppSDKApiImpl, it depends on the HECAppSDKAPI interface, so whichever binding the
 * component maps to that interface is supplied.
 */
package com.lenovo.hec.app.platform.impl;

import com.lenovo.hec.app.platform.api.HECAppSDKAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthApiImpl_Factory implements Factory<AuthApiImpl> {
    private final Provider<HECAppSDKAPI> hecAppSdkApiProvider;

    public AuthApiImpl_Factory(Provider<HECAppSDKAPI> hecAppSdkApiProvider) {
        this.hecAppSdkApiProvider = hecAppSdkApiProvider;
    }

    @Override
    public AuthApiImpl get() {
        return newInstance(hecAppSdkApiProvider.get());
    }

    public static AuthApiImpl_Factory create(Provider<HECAppSDKAPI> hecAppSdkApiProvider) {
        return new AuthApiImpl_Factory(hecAppSdkApiProvider);
    }

    /**
     * Plain constructor call with no Provider involved, for callers that resolve the dependency
     * themselves.
     */
    public static AuthApiImpl newInstance(HECAppSDKAPI hecAppSdkApi) {
        return new AuthApiImpl(hecAppSdkApi);
    }
}
