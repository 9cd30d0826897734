package glu.me2android;

/**
 * Internal use only.  Used by CacheResourceManager for associating an
 * LRU (least-recently-used) "age" tag with an embedded resource.
 */

class CacheEntry<T>
{
	// "age": used by cache manager for tagging each resource with an LRU age.
	public Integer mAge;

	// T: resource of the generic type;
	// one of the Android resource type; for example, OpenGL Texture.
	public T mResource;

}
