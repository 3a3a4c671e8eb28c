/*
 * Row of the trend query: events counted on one day.
 */
package com.dalbetia.smart_healthcare.database

data class ExportTrend (
    var count: Int
    , var subDate: String
)
