package com.ixtanex.kangarooread.member.adapter

import com.contrarywind.adapter.WheelAdapter

/**
 * Wheel items straight from a list; the wheel shows each item's toString.
 */
class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {

    /**
     * Indexes outside the list, negative or past the end, give null instead of throwing.
     */
    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): T? {
        return if (index >= 0 && index < items.size) items[index] else null
    }

    override fun indexOf(o: T): Int {
        return items.indexOf(o)
    }
}
