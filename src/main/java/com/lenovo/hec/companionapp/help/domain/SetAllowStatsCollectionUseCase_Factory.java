/*
 * Builds SetAllowStatsCollectionUseCase objects for Dagger from the
 * IAllowStatsCollectionRepository interface. If the getter and setter use cases are to see the
 * same stored flag, their repository providers must point at the same preferences.
 */
package com.lenovo.hec.companionapp.help.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetAllowStatsCollectionUseCase_Factory implements Factory<SetAllowStatsCollectionUseCase> {
  private final Provider<IAllowStatsCollectionRepository> repoProvider;

  public SetAllowStatsCollectionUseCase_Factory(
      Provider<IAllowStatsCollectionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SetAllowStatsCollectionUseCase get() {
    return newInstance(repoProvider.get());
  }

  public static SetAllowStatsCollectionUseCase_Factory create(
      Provider<IAllowStatsCollectionRepository> repoProvider) {
    return new SetAllowStatsCollectionUseCase_Factory(repoProvider);
  }

  /**
   * Lets callers supply the repository directly.
   */
  public static SetAllowStatsCollectionUseCase newInstance(
      IAllowStatsCollectionRepository repo) {
    return new SetAllowStatsCollectionUseCase(repo);
  }
}
