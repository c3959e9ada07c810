/*
 * Holds a name, a mutable selected flag and an integer tag.
 */
package com.ixtanex.kangarooread.member.entity

class ParentBean(var name:String,var selected:Boolean,var tag:Int)
