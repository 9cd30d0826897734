package glu.me2android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 *
 *  An abstract class that implements resource caching
 *  and releasing least-recently-used (LRU) resources via a simple LRU scheme.
 *
 * Subclasses need to implement the method createResource() and releaseResource().
 *
 * */

public abstract class CacheResourceManager <T> {

    private HashMap<Integer, CacheEntry<T>> mCache = new HashMap<Integer, CacheEntry<T>> ();

	private int 	mOldestResourceID;
	private int     mResourceInCacheCount;
	public static final int CACHE_SIZE_MAX = 25;
	
	/**
	 * 
	 * Abstract method. Subclasses must implement this method for 
	 * creating a resource (e.g., Android OpenGL texture).
	 */
	
	protected abstract T createResource(int resourceID);

	/**
	 * Abstract method. Subclasses must implement the method for
	 * releasing/deleting the resource. 
	 * <P> For printing a message, you'll also have the resource based on the ID. 
	 *    
	 */
	
	protected abstract void releaseResource(int resourceID, T resource);
	
	/**
	 * Get the resource associated with the given ID.  If the resource has never been
	 * accessed before, the resource is created and initialized, and saved for future
	 * access.  The cache is kept within the needed capacity by releasing the "least
	 * recently used" (LRU) resource.
	 */

	public T get(int resourceID) {
        CacheEntry<T> cacheEntry = mCache.get(resourceID);            
		boolean firstEncounter 			= (cacheEntry == null);
		boolean resourceCreationRequired = firstEncounter  || (cacheEntry.mResource == null);
		
		// 1. if first encounter, register the resourceID to the cache
		if (firstEncounter) {
			cacheEntry = new CacheEntry<T>();
			mCache.put(resourceID, cacheEntry);
			// A new entry starts older than every live entry, so in step 3 every existing entry
			// gets one year older.
			cacheEntry.mAge = mResourceInCacheCount;  // place the new entry beyond the current ages
		}
		
		// 2. If required, setup resource; release old resource if needed to make room.
		if (resourceCreationRequired) {
			
			// 2a. test and remove the old resource
			if (mResourceInCacheCount == CACHE_SIZE_MAX) {
				CacheEntry<T> oldestCacheEntry = mCache.get(mOldestResourceID);				
				T oldestResource = oldestCacheEntry.mResource;
				releaseResource(mOldestResourceID, oldestResource);
				mCache.remove(mOldestResourceID);
				mResourceInCacheCount--;
			}

			// 2b. create (or re-create) the resource
			// and attach the resource to the LRU entry
			T resource = createResource(resourceID);
			// The ID is unregistered and the count is left unchanged; an eviction done above stays
			// done.
			if (resource == null) {
				
				// Remove/unregister the resource ID that cannot provide the
				// resource. Thus, an attempt to access this resource later
				// will try to setup the resource.
				mCache.remove(resourceID);
				return null;
			}
			cacheEntry.mResource = resource;
			mResourceInCacheCount++;
		}

		// 3. update the ages
		int agePrevious = cacheEntry.mAge;   // store the previous age value of the current entry.
		cacheEntry.mAge = 0;  				 // set as youngest.
		// If this is the only entry, it is also the oldest.
		int oldestResourceID = resourceID;   // initially newly accessed resourceID could be the oldest entry.
		int oldestAge = 0;
		
		// check every other entry in the cache from iterator
		for (Entry<Integer, CacheEntry<T>> mapEntry : mCache.entrySet()) {
			CacheEntry<T> thisEntry = mapEntry.getValue();
			if (thisEntry == cacheEntry)
				continue;
			if (thisEntry.mAge < agePrevious)
				thisEntry.mAge++;
			if (thisEntry.mAge > oldestAge) {
				oldestAge = thisEntry.mAge;
				oldestResourceID = mapEntry.getKey();
			}
		}
		mOldestResourceID = oldestResourceID;
		return cacheEntry.mResource;
	}

	/**
	 * releaseAll()
	 * release all the resources that may have been loaded/allocated, 
	 * e.g., OpenGL textures; re-initialize the state to get ready for caching again.
	 */
	public void releaseAll() {
		// go through the cache and release the resource entries found
		Iterator<Entry<Integer, CacheEntry<T>>> iterator = mCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, CacheEntry<T>> mapEntry = iterator.next();
			int resourceID = mapEntry.getKey();
			CacheEntry<T> thisEntry = mapEntry.getValue();
			releaseResource(resourceID, thisEntry.mResource);
		}
		// mOldestResourceID is not reset; the next get() recomputes it before it is read again.
		mCache.clear();
		mResourceInCacheCount = 0;
	}
	
	/**
	 * Returns a new list in HashMap iteration order, not in age order.
	 */
	public List<T> getLiveResources() {
		List<T> result = new ArrayList<T>();
		Iterator<Entry<Integer, CacheEntry<T>>> iterator = mCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, CacheEntry<T>> mapEntry = iterator.next();
			CacheEntry<T> thisEntry = mapEntry.getValue();

			result.add(thisEntry.mResource);
		}
		
		return result;
	}
	
	/**
	 * printAndVerifyCache(); for testing and debugging. 
	 */ 
	
	public void printAndVerifyCache() {
		int nonNullCount = 0;
		int oldestResourceID 	= 0;
		int oldestAge 			= -1;
		int resourceIDThisEntry = 0;
		
		System.out.println("..... Print and verify cache");
		
		if (mCache.size() == 0) {
			System.out.println("<empty>");
		}
		
		// go through the cache and print out information on the entries of resources found
				
		for ( Entry<Integer, CacheEntry<T>> mapEntry : mCache.entrySet()) {
			
			CacheEntry <T> thisEntry 	= mapEntry.getValue();
			int ageThisEntry 			= thisEntry.mAge;
			resourceIDThisEntry 		=  mapEntry.getKey();
			if (ageThisEntry > oldestAge) {
				oldestAge = ageThisEntry;
				oldestResourceID = resourceIDThisEntry;
			}
			T resourceThisEntry = thisEntry.mResource;
			if (resourceThisEntry != null) {
				nonNullCount++;
			}
			System.out.println(resourceIDThisEntry + " " + resourceThisEntry + "    AGE" + ageThisEntry);			
		}
		
	    // Checks two invariants: the count equals the number of non-null resources, and the stored
	    // oldest ID matches a fresh scan.
	    if (nonNullCount != mResourceInCacheCount)
	        System.out.println("test failure: nonNullCount:" + nonNullCount
	                + ", mResourceInCacheCount:" + mResourceInCacheCount);

	    if (oldestResourceID != mOldestResourceID)
	        System.out.println("test failure: oldestResourceID:" + oldestResourceID
	                + ", mOldestResourceID:" + mOldestResourceID);

	    System.out.println();
	}
	
    //-- Functional test main program  -----------------------------------------------------------

    private static class TestCRM extends CacheResourceManager < String >
    {
        @Override
        protected String createResource(int resourceID)
        {
            return "RESOURCE_" + resourceID;
        }

        @Override
        protected void releaseResource(int resourceID, String resource)
        {
            System.out.println("release " + resourceID + " " + resource);
        }
    }

    /**
     * Pairs of instruction and ID. Only nine distinct IDs are used, so this script never reaches
     * CACHE_SIZE_MAX and never evicts.
     */
    private static String[] sScript =
    {
        "get", "1", "get", "1", "get", "2", "get", "3", "get", "4", "get", "5",
        "get", "6", "get", "7", "get", "4", "get", "6", "get", "2",
        "get", "3", "get", "6", "get", "8", "get", "9", "get", "6",
    };

    public static void main(String[] args)
    {
        TestCRM testCRM = new TestCRM();
        
        testCRM.printAndVerifyCache();  // empty cache

        for (int i = 0; i < sScript.length/2; i++)
        {
            String instr = sScript[i*2];
            int resourceID = Integer.parseInt(sScript[i*2+1]);  // resource ID in string format
            
            System.out.println("do " + instr + " " + resourceID);
            System.out.println();

            if (instr.equals("get"))
                testCRM.get(resourceID);
            
            testCRM.printAndVerifyCache();
            System.out.println();
        }
    }
}
