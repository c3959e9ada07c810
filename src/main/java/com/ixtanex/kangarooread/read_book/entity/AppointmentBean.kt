/*
 * Holds two ReadBookBean lists, appointmentList and waitList, both starting empty.
 */
package com.ixtanex.kangarooread.read_book.entity

class AppointmentBean {
    var appointmentList: MutableList<ReadBookBean> = ArrayList()

    var waitList: MutableList<ReadBookBean> = ArrayList()
}
