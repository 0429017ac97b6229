/*
 * Companion helpers build MediaClip, MediaClipList and Project instances from an id and optional
 * metadata. They pass null for every remaining constructor argument, so callers need not know the
 * positional constructor layouts.
 */
package com.selnorix.bbnativeshared.model

class ContentItemFactory {
	companion object {
		fun createMediaClip(id: String): MediaClip {
			return MediaClip(id, null)
		}
		fun createMediaClipList(id: String): MediaClipList {
			return MediaClipList(id, null)
		}
		fun createProject(id: String): Project {
			return Project(id, null)
		}

		fun createMediaClip(id: String, title: String?, description: String?): MediaClip {
			return MediaClip(id, title, description, null)
		}

		fun createMediaClipList(id: String, title: String?, description: String?): MediaClipList {
			return MediaClipList(id, title, description, null)
		}

		fun createProject(id: String, title: String?, description: String?): Project {
			return Project(id, title, description, null)
		}


		fun createMediaClip(id: String, title: String?, description: String?, channel: String?, publicationDomainName: String?, streamType: String?, mediaType: String?): MediaClip {
			// Named arguments are kept in declaration order, which lets the trailing positional
			// null fill the eighth parameter.
			return MediaClip(id, title = title, description = description, channel = channel, publicationDomainName = publicationDomainName, streamType = streamType, mediaType = mediaType, null)
		}

		fun createMediaClip(id: String, title: String?, description: String?, channel: String?, publicationDomainName: String?, streamType: String?, mediaType: String?, source: String?): MediaClip {
			// Here source fills the tenth position, and the eighth, ninth and eleventh arguments
			// are null.
			return MediaClip(id, title, description, channel, publicationDomainName, streamType, mediaType, null, null, source, null)
		}
	}
}
