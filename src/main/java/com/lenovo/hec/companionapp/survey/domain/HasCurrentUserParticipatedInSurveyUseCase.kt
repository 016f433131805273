/*
 * Reports whether the user dismissed the survey banner at or after the survey start. It reads the
 * dismissal timestamp from user settings and parses the start date with the repository's pattern,
 * which SimpleDateFormat does in the default time zone.
 */
package com.lenovo.hec.companionapp.survey.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.settings.data.IUserSettings

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

class HasCurrentUserParticipatedInSurveyUseCase @Inject constructor(
    private val userSettingsRepo: IUserSettings,
    private val surveyRepo: ISurveyRepository,
) : BaseUseCase<Unit, Boolean>() {
    override fun execute(params: Unit): Boolean {
        // time when user dismissed the survey banner
        val surveyBannerDismissedTimestamp = userSettingsRepo.AUS.surveyBannerDismissTimestamp
        // time when survey period starts
        val startDateMillisUTC = SimpleDateFormat(
            surveyRepo.surveyDateFormat,
            Locale.getDefault()
        ).parse(surveyRepo.surveyStartDate).time

        // A dismissal stamped before the start instant, or a timestamp that was never set and is
        // smaller, returns false.
        return surveyBannerDismissedTimestamp >= startDateMillisUTC
    }

}
