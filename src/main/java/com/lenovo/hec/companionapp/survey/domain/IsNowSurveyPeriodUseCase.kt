package com.lenovo.hec.companionapp.survey.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

/*
    checks if current date and time is still between the survey start and end date
    time is always 12:00 AM. although checking 12:00 AM to 12:00 AM + 1 day of end date
 */
class IsNowSurveyPeriodUseCase @Inject constructor(
    private val repo: ISurveyRepository
) : BaseUseCase<Unit, Boolean>() {
    /**
     * The period is half-open: from start-date midnight up to, but not including, the midnight
     * after the end date.
     */
    override fun execute(params: Unit): Boolean {
        val startDate: Date? =
            SimpleDateFormat(repo.surveyDateFormat, Locale.getDefault()).parse(repo.surveyStartDate)
        var endDate: Date? =
            SimpleDateFormat(repo.surveyDateFormat, Locale.getDefault()).parse(repo.surveyEndDate)

        val calendar: Calendar = Calendar.getInstance()
        calendar.time = endDate

        // Calendar rolls the month over, so an end on the 31st becomes midnight on the 1st of the
        // next month.
        calendar.add(Calendar.DATE, 1)
        endDate = Date(calendar.timeInMillis)

        return (startDate != null && endDate != null
            && System.currentTimeMillis() >= startDate.time
            && System.currentTimeMillis() < endDate.time)
    }

}
