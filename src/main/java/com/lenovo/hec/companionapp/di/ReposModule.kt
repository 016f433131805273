/*
 * Binds nine interfaces to their concrete classes. They cover app state, devices, user settings,
 * surveys, messaging, screen sharing, persisted parameters, stats-collection consent and
 * onboarding. Callers depend only on the interfaces. Each implementation needs a constructor that
 * Hilt can inject, and whether an instance is shared depends on scope annotations on that class.
 */
package com.lenovo.hec.companionapp.di

import com.lenovo.hec.companionapp.appstate.data.AppStateRepository
import com.lenovo.hec.companionapp.appstate.domain.IAppStateRepository
import com.lenovo.hec.companionapp.devicelist.data.DeviceRepository
import com.lenovo.hec.companionapp.devicelist.domain.IDeviceRepository
import com.lenovo.hec.companionapp.help.data.AllowStatsCollectionRepository
import com.lenovo.hec.companionapp.help.domain.IAllowStatsCollectionRepository
import com.lenovo.hec.companionapp.messaging.data.MessagingRepository
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository
import com.lenovo.hec.companionapp.onboarding.OnboardingRepository
import com.lenovo.hec.companionapp.screenshare.data.PersistParametersRepository
import com.lenovo.hec.companionapp.screenshare.data.ScreenSharingStateRepository
import com.lenovo.hec.companionapp.screenshare.domain.IPersistParametersRepository
import com.lenovo.hec.companionapp.screenshare.domain.IScreenSharingStateRepository
import com.lenovo.hec.companionapp.settings.data.IUserSettings
import com.lenovo.hec.companionapp.settings.data.UserSettings
import com.lenovo.hec.companionapp.survey.data.SurveyRepository
import com.lenovo.hec.companionapp.survey.domain.ISurveyRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface ReposModule {

    /**
     * Requests for IAppStateRepository receive AppStateRepository.
     */
    @Binds
    fun bindAppStateRepo(appStateRepository: AppStateRepository): IAppStateRepository

    @Binds
    fun bindDeviceRepo(deviceRepository: DeviceRepository): IDeviceRepository

    /**
     * Settings use the same pattern, so code that reads IUserSettings is given UserSettings.
     */
    @Binds
    fun bindSettingsRepo(settingsRepository: UserSettings): IUserSettings

    @Binds
    fun bindSurveyRepo(surveyRepository: SurveyRepository): ISurveyRepository

    @Binds
    fun bindMessagingRepo(messagingRepository: MessagingRepository): IMessagingRepository

    /**
     * Both screen-sharing bindings come from the same feature, one for state and one for persisted
     * parameters.
     */
    @Binds
    fun bindScreenSharingStateRepo(repo: ScreenSharingStateRepository): IScreenSharingStateRepository

    @Binds
    fun bindPersistParametersRepo(repo: PersistParametersRepository): IPersistParametersRepository

    /**
     * Consent to stats collection is reached through IAllowStatsCollectionRepository.
     */
    @Binds
    fun bindsAllowStatsCollection(repo: AllowStatsCollectionRepository): IAllowStatsCollectionRepository

    /**
     * Onboarding code injects IOnboardingRepository and receives OnboardingRepository.
     */
    @Binds
    fun bindsOnboardingRepository(repo: OnboardingRepository): IOnboardingRepository
}
