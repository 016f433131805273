/*
 * Builds IsAllowStatsCollectionUseCase objects for Dagger. The dependency is the
 * IAllowStatsCollectionRepository interface, so the use case receives whichever implementation the
 * graph binds for that type.
 */
package com.lenovo.hec.companionapp.help.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsAllowStatsCollectionUseCase_Factory implements Factory<IsAllowStatsCollectionUseCase> {
  private final Provider<IAllowStatsCollectionRepository> repoProvider;

  public IsAllowStatsCollectionUseCase_Factory(
      Provider<IAllowStatsCollectionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IsAllowStatsCollectionUseCase get() {
    // Asks the repository provider on every call. Whether the repository is shared depends on how
    // the provider is scoped.
    return newInstance(repoProvider.get());
  }

  public static IsAllowStatsCollectionUseCase_Factory create(
      Provider<IAllowStatsCollectionRepository> repoProvider) {
    return new IsAllowStatsCollectionUseCase_Factory(repoProvider);
  }

  public static IsAllowStatsCollectionUseCase newInstance(
      IAllowStatsCollectionRepository repo) {
    return new IsAllowStatsCollectionUseCase(repo);
  }
}
