/*
 * Records participation by saving the current time as the banner dismissal timestamp, which
 * HasCurrentUserParticipatedInSurveyUseCase compares with the survey start.
 */
package com.lenovo.hec.companionapp.survey.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.settings.data.IUserSettings

import javax.inject.Inject

class SetUserParticipationInSurveyUseCase @Inject constructor(
    val repo: IUserSettings
) : BaseUseCase<Unit, Unit>() {
    override fun execute(params: Unit) {
        repo.saveAUS(repo.AUS.apply {
            surveyBannerDismissTimestamp = System.currentTimeMillis()
        })
    }
}
