/*
 * Immutable pair of an Int image and a name.
 */
package com.ixtanex.kangarooread.member.entity

class ToolBean(val image: Int, val name: String) {
}
