/*
 * Immutable item with an Int icon, title, subtitle and arrow flag.
 */
package com.ixtanex.kangarooread.member.entity

class RightBean(val icon: Int, val title: String, val subtitle: String, val showArrow: Boolean)
