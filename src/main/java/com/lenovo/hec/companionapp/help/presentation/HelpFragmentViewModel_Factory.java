/*
 * Assembles HelpFragmentViewModel for Dagger from three use-case providers: one that reads the
 * stats-collection flag, one that writes it, and one that returns the open-source agreement. get()
 * asks each provider once, in that fixed order, and passes the results to newInstance. newInstance
 * calls the view model constructor with the same argument order.
 */
package com.lenovo.hec.companionapp.help.presentation;

import com.lenovo.hec.companionapp.help.domain.GetOpenSourceAgreementUseCase;
import com.lenovo.hec.companionapp.help.domain.IsAllowStatsCollectionUseCase;
import com.lenovo.hec.companionapp.help.domain.SetAllowStatsCollectionUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpFragmentViewModel_Factory implements Factory<HelpFragmentViewModel> {
  /**
   * Each use-case provider is held rather than a resolved instance, so nothing is built until
   * get() runs.
   */
  private final Provider<IsAllowStatsCollectionUseCase> isAllowStatsCollectionUseCaseProvider;

  private final Provider<SetAllowStatsCollectionUseCase> setAllowStatsCollectionUseCaseProvider;

  private final Provider<GetOpenSourceAgreementUseCase> getOpenSourceAgreementUseCaseProvider;

  public HelpFragmentViewModel_Factory(
      Provider<IsAllowStatsCollectionUseCase> isAllowStatsCollectionUseCaseProvider,
      Provider<SetAllowStatsCollectionUseCase> setAllowStatsCollectionUseCaseProvider,
      Provider<GetOpenSourceAgreementUseCase> getOpenSourceAgreementUseCaseProvider) {
    this.isAllowStatsCollectionUseCaseProvider = isAllowStatsCollectionUseCaseProvider;
    this.setAllowStatsCollectionUseCaseProvider = setAllowStatsCollectionUseCaseProvider;
    this.getOpenSourceAgreementUseCaseProvider = getOpenSourceAgreementUseCaseProvider;
  }

  @Override
  public HelpFragmentViewModel get() {
    // Argument order must match newInstance's parameters. All three types differ, so a swap fails
    // at compile time instead of wiring the wrong use case.
    return newInstance(isAllowStatsCollectionUseCaseProvider.get(), setAllowStatsCollectionUseCaseProvider.get(), getOpenSourceAgreementUseCaseProvider.get());
  }

  public static HelpFragmentViewModel_Factory create(
      Provider<IsAllowStatsCollectionUseCase> isAllowStatsCollectionUseCaseProvider,
      Provider<SetAllowStatsCollectionUseCase> setAllowStatsCollectionUseCaseProvider,
      Provider<GetOpenSourceAgreementUseCase> getOpenSourceAgreementUseCaseProvider) {
    return new HelpFragmentViewModel_Factory(isAllowStatsCollectionUseCaseProvider, setAllowStatsCollectionUseCaseProvider, getOpenSourceAgreementUseCaseProvider);
  }

  /**
   * Plain construction path that takes ready-made use cases. It is useful for building the view
   * model by hand without a component.
   */
  public static HelpFragmentViewModel newInstance(
      IsAllowStatsCollectionUseCase isAllowStatsCollectionUseCase,
      SetAllowStatsCollectionUseCase setAllowStatsCollectionUseCase,
      GetOpenSourceAgreementUseCase getOpenSourceAgreementUseCase) {
    return new HelpFragmentViewModel(isAllowStatsCollectionUseCase, setAllowStatsCollectionUseCase, getOpenSourceAgreementUseCase);
  }
}
