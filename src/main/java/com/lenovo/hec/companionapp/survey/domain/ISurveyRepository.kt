package com.lenovo.hec.companionapp.survey.domain

/**
 * Survey period settings, read as strings and parsed with surveyDateFormat.
 */
interface ISurveyRepository {

    // Pattern used to parse the survey dates
    var surveyDateFormat: String

    var surveyStartDate: String

    var surveyEndDate: String
}
