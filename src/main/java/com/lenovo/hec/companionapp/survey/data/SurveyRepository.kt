/*
 * Supplies the survey date pattern and the survey start and end dates as fixed strings for the
 * survey use cases, and every setter ignores the assigned value.
 */
package com.lenovo.hec.companionapp.survey.data

import com.lenovo.hec.companionapp.survey.domain.ISurveyRepository

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SurveyRepository @Inject constructor() : ISurveyRepository {

    override var surveyDateFormat: String
        get() = "yyyy-MM-dd"
        set(value) {}

    override var surveyStartDate: String
        get() = "2022-10-15"
        set(value) {}

    override var surveyEndDate: String
        get() = "2022-10-31"
        set(value) {}
}
