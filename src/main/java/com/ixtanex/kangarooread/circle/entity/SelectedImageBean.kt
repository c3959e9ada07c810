/*
 * Pairs localImage with realImage strings; both constructor parameters default to empty.
 */
package com.ixtanex.kangarooread.circle.entity

class SelectedImageBean(var localImage: String = "", var realImage: String = "")
