/*
 * One stop on a book's journey: a city and a time, both strings.
 */
package com.ixtanex.kangarooread.order.entity

class BookJourneyBean {
    var city = ""
    var time = ""
}
