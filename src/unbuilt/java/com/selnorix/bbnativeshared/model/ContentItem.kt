/*
 * Defines the serializable abstract base for content items, which carries mutable playback flags,
 * and a module registering its three subclasses for polymorphic JSON.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

@Serializable
abstract class ContentItem : BBModel() {
	abstract val id: String

	var isPrefetch: Boolean = false
	var isPlayed: Boolean = false
}

/**
 * Install this module in the Json configuration so that ContentItem values decode as MediaClip,
 * Project or MediaClipList.
 */
val contentItemSerializersModule = SerializersModule {
    polymorphic(ContentItem::class) {
        subclass(MediaClip::class)
        subclass(Project::class)
        subclass(MediaClipList::class)
    }
}
