/*
 * Creates a new TopicAdapter over an empty mutable list on each call.
 */
package com.ixtanex.kangarooread.circle.activity

internal object TopicAdapterFactory : () -> TopicAdapter {
    override fun invoke(): TopicAdapter = TopicAdapter(ArrayList())
}
