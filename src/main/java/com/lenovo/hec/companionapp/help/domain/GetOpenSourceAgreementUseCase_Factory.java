/*
 * Supplies GetOpenSourceAgreementUseCase instances to Dagger, passing each one the Context that
 * the stored provider returns on that get() call.
 */
package com.lenovo.hec.companionapp.help.domain;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOpenSourceAgreementUseCase_Factory implements Factory<GetOpenSourceAgreementUseCase> {
  private final Provider<Context> contextProvider;

  public GetOpenSourceAgreementUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GetOpenSourceAgreementUseCase get() {
    return newInstance(contextProvider.get());
  }

  public static GetOpenSourceAgreementUseCase_Factory create(Provider<Context> contextProvider) {
    return new GetOpenSourceAgreementUseCase_Factory(contextProvider);
  }

  /**
   * Builds the use case from a Context the caller already holds, without going through a provider.
   */
  public static GetOpenSourceAgreementUseCase newInstance(Context context) {
    return new GetOpenSourceAgreementUseCase(context);
  }
}
