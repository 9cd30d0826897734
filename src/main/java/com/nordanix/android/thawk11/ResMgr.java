package com.nordanix.android.thawk11;

import glu.me2android.GameLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static resource manager. IDs are resolved through the meta table, read from aggregates or from
 * single files, and cached under their real-ID bits only.
 */
public class ResMgr
{

	// ----------------------------------------------
	// Localisation data
	// - - - - - - - - - - - - - - - - - - - - - - - 
	
	public static int[]    mLocaleBundles;
	public static String[] mLocaleNames;
	public static String[] mLocaleDisplay;
	public static int      mLocaleIndex = 0;

	// Whether we should display every UI string as its ID.
	public static boolean mTestLocalisation = false;

	// Set the current locale. Will clear the cache.
	public static void setLocale( String locale )
	{
		// An unknown locale name falls back to index 0.
		mLocaleIndex = 0;

		for ( int i = 0; i < mLocaleNames.length; ++i )
		{
			if ( mLocaleNames[i].equals( locale ) )
			{
				mLocaleIndex = i;
				break;
			}
		}
		// The current bundle is chosen by mLocaleIndex, not by the ID. The same ID gives other
		// data after a switch, so cached entries would be stale.
		cacheClear();
	}

	// ----------------------------------------------
	// Static data
	// - - - - - - - - - - - - - - - - - - - - - - -
	
	
	public static final int MASK_SORT_OPTIMAL_LOAD =	0x00FF7FFF;
	
	public static int[] mMetaData;
	public static byte[] mStrmData;
	public static int mDataSize;
	private static byte[] mBuffer = new byte[128];
	
	
	
	
	public static Hashtable mCache = new Hashtable();

	
	public static boolean mCacheFreeOnGet = false;
	
	public static boolean mPaused = false;

	public static int mProgressTotal;
	public static int mProgressDone;
	
	public static void init() {
		try {
			_initCompressedIds();
			
			// INIT_DATA resource
			DataInputStream diStrm = _getResourceStream(ResGen.RESINFO_KEY_INIT_DATA);
			// INIT_DATA layout: an int count, then that many meta ints, an unsigned-byte locale
			// count (at most 255), and per locale a name UTF, a display UTF and a bundle int.
			mMetaData = new int[diStrm.readInt()];
			for (int i = 0; i < mMetaData.length; i++) {
				mMetaData[i] = diStrm.readInt();
			}
			
			int localeCount = diStrm.readUnsignedByte();
			mLocaleNames = new String[localeCount];
			mLocaleDisplay = new String[localeCount];
			mLocaleBundles = new int[localeCount];
			for (int i = 0; i < localeCount; ++i) {
				mLocaleNames[i] = diStrm.readUTF();
				mLocaleDisplay[i] = diStrm.readUTF();
				mLocaleBundles[i] = diStrm.readInt();
			}
			
			closeStream(diStrm);
			
		} catch (IOException e) {
			_exception(e, "Cannot read INIT_DATA", ResGen.RESINFO_KEY_INIT_DATA);
		}
	}



	// --------------------------------------------------------------------
	// Resource retrieval
	// --------------------------------------------------------------------

	/**
	 * Get the raw data for the resource ID. May come from the cache.
	 * 
	 * @param id The ID of the resource. May be a composite.
	 * @return The raw bytes of the resource.
	 */
	public static byte[] getResource(int id) {
		
		// Meta IDs are resolved through the meta data table.
		if ((id & ResGen.MASK_CTYPE) == ResGen.CTYPE_META) {
			// Only one level of meta indirection is resolved; the result is not checked for
			// CTYPE_META again.
			id = mMetaData[id & ResGen.MASK_REAL_ID];
		}
		
		byte[] data = null;

		Object obj = _cacheGet(id);
		// Only byte[] counts as a hit. A String cached by getString under the same key is read
		// again and replaced by the bytes.
		if (obj instanceof byte[]) {
			data = (byte[]) obj;
		
		} else {
			
			DataInputStream diStrm = _getResourceStream(id);
			try {
				if (diStrm != null) {
					// _getResourceStream reports through mStrmData and mDataSize. Aggregated
					// entries come back already read into mStrmData.
					if (mStrmData != null) {
						// data already read from an aggregate
						data = mStrmData;
						closeStream(diStrm);

					} else if (mDataSize < 0) {
						// create unknown size
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Files opened directly have size -1, so they are read through the shared
						// 128-byte mBuffer.
						int read;
						while ((read = diStrm.read(mBuffer)) != -1)
							baos.write(mBuffer, 0, read);
						data = baos.toByteArray();
						baos.close();
						closeStream(diStrm);

					} else {
						// create on known size
						data = GluIO.readByteArray(diStrm, mDataSize);
					}
					// A missing resource leaves data null; nothing is cached and null is returned.
					_cachePut(id, data);					
				}
			} catch (IOException e) {
				_exception(e, "Cannot get resource", id);
			}
		}

		return data;
	}

	/**
	 * Get an InputStream for the given ID.
	 * May come from the cache.
	 * 
	 * @param id The ID of the resource.
	 * @return The stream.
	 */
	public static DataInputStream getResourceStream(int id) {
		
		if ((id & ResGen.MASK_CTYPE) == ResGen.CTYPE_META) {
			id = mMetaData[id & ResGen.MASK_REAL_ID];
		}
		
		DataInputStream strm = null;

		Object obj = _cacheGet(id);
		if (obj instanceof byte[]) {
			// Cached; return a ByteArrayInputStream
				mStrmData = (byte[]) obj;
				mDataSize = mStrmData.length;
				strm = new DataInputStream(new ByteArrayInputStream(mStrmData));
			
		} else {
			
			// Not cached.
			strm = _getResourceStream(id);
		}

		return strm;
	}

	private static DataInputStream _getResourceStream(int id) {
		DataInputStream strm;
		// Reset first, so values from an earlier call never leak into this one.
		mDataSize = -1;
		mStrmData = null;
		try {
			if ((id & ResGen.MASK_AGGREGATED) != 0) {
				
				// Aggregated resource.
				int aggrID = (id & ResGen.MASK_EXTRA) >>> ResGen.SHIFT_EXTRA;
				int realID = id & ResGen.MASK_REAL_ID;
				if (aggrID == ResGen.AGGR_ID_LOCALE) {
					// Localised resource; use the current locale's bundle.
					aggrID = mLocaleBundles[mLocaleIndex] & ResGen.MASK_REAL_ID;
				}
				
				// Open the aggregate unless it is the current one.
				if (aggrID != mCurrentAggrID) {
					openAggregate(aggrID);
				}
				
				// Find matching entry...
				int idx = mAggrTOC.length;
				// Searches backwards. realID must be in the TOC, otherwise idx ends at -1 and the
				// next line throws ArrayIndexOutOfBoundsException, which is not caught here.
				while ((--idx >= 0) && ((mAggrTOC[idx] & ResGen.MASK_REAL_ID) != realID))
					;
				int offset = mAggrOffsets[idx];
				int length = mAggrOffsets[idx + 1] - offset;
				
				// The stream cannot go back; reopen it.
				if (offset < mAggrStreamOffset) {
					openAggregate(aggrID);
				}
				
				// Skip to data location.
				offset -= mAggrStreamOffset;
				
				// skip() may skip fewer bytes than asked, so keep going until the offset is used
				// up.
				while (offset > 0) {
					offset -= (int) mAggrStream.skip(offset);
				}
				
				// Read the data.
				if (length == 0) {
					mStrmData = new byte[1];
				} else {
					mStrmData = GluIO.readByteArray(mAggrStream, length);
				}
					
				strm = new DataInputStream(new ByteArrayInputStream(mStrmData));
				
				// After the read the stream sits at the end of this entry, which is where the next
				// entry starts.
				mAggrStreamOffset = mAggrOffsets[idx + 1];
				
			} else {
				// Not aggregated. Must be opened directly.
				String fname = Integer.toHexString(id & ResGen.MASK_REAL_ID);
				
				InputStream iStrm = GameLet.getResourceAsStream(fname);
				
				if (iStrm != null) {
					strm = new DataInputStream(iStrm);
				} else {
					strm = null;
				}
			}

		} catch (IOException ioe) {
			strm = null;
			
		} catch (OutOfMemoryError me) {
			// On out-of-memory, clear the cache and retry once. The retry sees an empty cache, so
			// a second failure rethrows instead of recursing.
			if (mCache.size() > 0) {
				cacheClear();
				
				// Call once more. If it gets out of memory again,
				// too bad.
				strm = _getResourceStream(id);
				
			} else {
				throw me;
			}
		}
		return strm;
	}
	
	/**
	 * Close the given stream. An aggregate previously opened
	 * with openAggregate() is NOT closed, but will be if opening
	 * a new one.
	 * @param strm The stream to close.
	 * @throws IOException 
	 */
	public static void closeStream( DataInputStream strm ) throws IOException {
		// Aggregated streams wrap a byte array, so closing them leaves mAggrStream open.
		strm.close();
	}
	
	
	
	// --------------------------------------------------------------------
	// Aggregate resources
	// --------------------------------------------------------------------
	
	public static DataInputStream mAggrStream;
	public static int[] mAggrTOC;
	public static int[] mAggrOffsets;
	public static int mAggrStreamOffset;
	public static int mCurrentAggrID;

	/**
	 * Open the given aggregate and read its table of contents.
	 * An aggregate opened before is closed first.
	 * 
	 * @param id The ID of the aggregate.
	 */
	public static void openAggregate( int id )
	{
		try {
			// Close already-open aggregate, if any.
			if (mAggrStream != null) {
				mAggrStream.close();
			}
			
			// Get the TOC.
			mCurrentAggrID = id & ResGen.MASK_REAL_ID;
			// The aggregate file itself may come from the cache as a byte-array stream.
			mAggrStream = getResourceStream(mCurrentAggrID);

			int flags = mAggrStream.readUnsignedShort();
			boolean consecTOC = (flags & ResGen.MASK_PACK_CONSEC_IDS) != 0;
			boolean wideOffsets = (flags & ResGen.MASK_PACK_WIDE_OFFSETS) != 0;
			
			int aggCount = mAggrStream.readUnsignedShort();
			mAggrTOC = new int[aggCount];
			mAggrOffsets = new int[aggCount + 1];
			
			
			// Flags, count, offsets and the final 4-byte offset.
			mAggrStreamOffset = 2 + aggCount * 2 + 2 + ( 4 );
			if ( wideOffsets ) mAggrStreamOffset += aggCount * 2; 

			int baseID = 0;

			if (consecTOC) {
				baseID = mAggrStream.readUnsignedShort();
				mAggrStreamOffset += 2;
			}
			for (int i = 0; i < aggCount; i++) {
				if (consecTOC) {
					mAggrTOC[i] = baseID + i;
				} else {
					mAggrTOC[i] = mAggrStream.readUnsignedShort();
					mAggrStreamOffset += 2;
				}
				// Append aggregate ID and "code resource" bit.
				mAggrTOC[i] |= (mCurrentAggrID << ResGen.SHIFT_EXTRA) | ResGen.MASK_AGGREGATED;
				
				mAggrOffsets[i] = wideOffsets ? mAggrStream.readInt() : mAggrStream.readUnsignedShort();
			}
			// The final offset closes the last entry, so the length of entry i is offsets[i+1] -
			// offsets[i].
			mAggrOffsets[aggCount] = mAggrStream.readInt();
			
			

		} catch (IOException ioe) {
			_exception(ioe, "Aggregate TOC seems corrupt", id);
		}
	}

	
	
	// --------------------------------------------------------------------
	// Strings
	// --------------------------------------------------------------------

	/**
	 * Read a string resource, in UTF-8 format.
	 * 
	 * @param id The ID of the string.
	 * @return The string value, or null if the ID is 0 or 0x7fff. 
	 */
	public static String getString(int id) {
		String str = null;

		// Test mode replaces only locale-aggregated IDs.
		if (mTestLocalisation && (id & ResGen.MASK_AGGREGATED) != 0 && ((id & ResGen.MASK_EXTRA) >>> ResGen.SHIFT_EXTRA) == ResGen.AGGR_ID_LOCALE) {
			// If localization-testing is on, return every string as its ID.
			str = String.valueOf(id);

		} else if (id != 0 && id != 32767) {
			// Not an empty string or a Meta-String.
			try {
				Object obj = _cacheGet( id );
				if ( obj instanceof String ) {
					
					// Cached.
					str = (String) obj;
					
				} else {

					// Not cached.
					byte[] data;
					
					if ( obj instanceof byte[] ) {
						data = (byte[]) obj;
					} else {
						data = getResource(id);
					}

					// Matches the single 0 byte given to zero-length entries.
					if (data.length == 1 && data[0] == 0) {
						// one byte 0 is an empty string
						str = "";
					} else {
						// A missing resource makes data null; the NullPointerException is caught
						// below and null is returned.
						str = new String(data, "UTF-8");
					}
					_cachePut(id, str);
				}
			} catch (Exception e) {
				_exception(e, "Cannot read String", id);
			}
		}

		return str;
	}


	// --------------------------------------------------------------------
	// Collections
	// --------------------------------------------------------------------

	/**
	 * Retrieve an int-collection. 
	 * @param id The ID of a keyset, an aggregate or a single resource.
	 * @return A collection of integers.
	 */
	public static int[] getCollection(int id) {

		int[] coll;
		
		// If loading the keyset fails, execution falls through and returns { id }.
		if ((id & ResGen.MASK_CTYPE) == ResGen.CTYPE_KEYSET) {
			
			// Load from stream.
			try {
				DataInputStream diStrm = getResourceStream(id);
				coll = GluIO.initArrayInt(diStrm);
				
				closeStream(diStrm);
				return coll;

			} catch (Exception e) {
				_exception(e, "Cannot load keyset", id);
			}
		}
		
		if ((id & ResGen.MASK_CTYPE) == ResGen.CTYPE_PACKAGE) {
			// Aggregate ID.
			openAggregate(id);
			// A copy, so callers cannot change the live TOC. openAggregate also resets the read
			// position.
			coll = new int[mAggrTOC.length];
			System.arraycopy(mAggrTOC, 0, coll, 0, mAggrTOC.length);

		} else {
			// Single ID.
			coll = new int[]{ id };
		} 

		return coll;
	}


//	********************************************************************
//	* Cache management
//	********************************************************************

	/** Get a set of resources. The set is returned as an array, parallel to the ID array. */
	public static byte[][] getResourceSet( int[] idSet )
	{
		byte[][] data = new byte[idSet.length][];

		mProgressTotal = idSet.length;
		mProgressDone = 0;

		while (mProgressDone < idSet.length) {

			// Busy-waits in 100 ms steps while paused. mProgressDone does not advance meanwhile.
			while (mPaused) {
				GluMisc.sleep(100L);
			}

			// Missing resources leave null at their index.
			data[mProgressDone] = getResource(idSet[mProgressDone]);

			// Occasionally wait a little.
			if (mProgressDone % 5 == 0) {
				Thread.yield();
			}
			mProgressDone++;
		}

		return data;
	}
	
	
	
	/**
	 * Load the given resources into the file cache.
	 * @param idSet A collection of resource IDs to cache.
	 *     Should not contain any aggregate IDs or aggregated resources.
	 */
	public static void cacheLoad(int[] idSet)
	{
		// Always throws.
		throw new RuntimeException("ResMgr:  cacheLoad() is deprecated. Use getResourceSet() instead.");
	}

	/**
	 * Reorder the IDs in the given set so that MIDs from the same file
	 * are grouped together and loaded in offset order.
	 * 
	 * Entities already in the cache will be left alone.
	 */
	public static void cacheLoadOptimal(int[] idSet) {

		// Grouping IDs of one aggregate in ascending order lets _getResourceStream read forward
		// without reopening.
		GluMisc.quickSort(idSet, 0, idSet.length-1, MASK_SORT_OPTIMAL_LOAD);
		
		getResourceSet( idSet );
	}

	/**
	 * Remove the given resources from the file cache.
	 * @param idSet An array of resource IDs to uncache.
	 *     IDs with the 0x40000000 bit set are kept.
	 */
	public static void cacheFree(int[] idSet) {
		for (int i = 0; i < idSet.length; i++) {
			// IDs with MASK_STICKY set stay cached.
			if ((idSet[i] & ResGen.MASK_STICKY) == 0) {
				cacheFreeSticky(idSet[i]);
			}
		}
	}

	/** Force the given resource out of the cache, regardless of its caching policy. */
	public static void cacheFreeSticky(int id) {
		mCache.remove( new Integer(  id & ResGen.MASK_REAL_ID  ));
	}

	/** Clear the entire resource cache. */
	public static void cacheClear() {
		mCache.clear();
	}

	/** Get an object from the cache. */
	private static Object _cacheGet( int id ) {
		Integer key = new Integer( id & ResGen.MASK_REAL_ID );
		Object obj = mCache.get( key );
		// In free-on-get mode an entry is handed out once and then dropped. _cachePut stores
		// nothing in that mode.
		if ( obj != null && mCacheFreeOnGet ) {
			mCache.remove( key );
		}
		return obj;
	}
	/** Add an object to the cache, subject to policy. */
	private static void _cachePut( int id, Object obj ) {
		if ( ! mCacheFreeOnGet && obj != null ) {
			mCache.put( new Integer( id & ResGen.MASK_REAL_ID ), obj );
		}
	}

	private static int[] mCompressedIds;
	private static void _initCompressedIds() {
	}
	/** See if the given resource is compressed. */
	private static boolean _isResourceCompressed(int id)
	{
		return false;
	}

	// ====================================================================
	// Debugging calls
	// ====================================================================

	/** For testing purposes. Return the size of the cache. */
	public static int debug_getCacheSize() {
		int size = 0;

		// A rough estimate: 4 per entry, 2 bytes per char, the array length for bytes, 1
		// otherwise.
		size += mCache.size() * 4;
		Enumeration e = mCache.keys();
		while (e.hasMoreElements()) {
			Integer key = (Integer) e.nextElement();
			Object value = mCache.get(key);

			if (value != null) {
				if (value instanceof String) {
					size += 2 * ((String) value).length();
				} else if (value instanceof byte[]) {
					size += ((byte[]) value).length;
				} else {
					size += 1;
				}
			}
		}
		return size;
	}

	/** For testing purposes. Print the contents of the cache. */
	public static void debug_printCache() {
		Enumeration e = mCache.keys();

		while (e.hasMoreElements()) {
			Integer key = (Integer) e.nextElement();
			Object value = mCache.get(key);

			String rep = null;

			if (value != null) {
				if (value instanceof String) {
					rep = "String: " + value;
				} else if (value instanceof byte[]) {
					rep = "byte[]: " + ((byte[]) value).length + " bytes";
				} else {
					rep = "??????: " + value.toString();
				}
			}

			System.out.println( _hexid( key.intValue() ) + " : " + rep );
		}
	}

	/** Generate a hex representation of the given resource ID. */
	private static String _hexid(int id) {
		String ids = Integer.toHexString(id);
		// Pads to a multiple of 4 digits, e.g. 0x1a3 gives "0x01a3" and 0x12345 gives
		// "0x00012345".
		while (ids.length() % 4 != 0) {
			ids = "0" + ids;
		}
		return "0x" + ids;
	}

	/** Debug output hook; does nothing. */
	private static void _print(String msg) {
	}
	
	/** Exception hook; does nothing. */
	private static void _exception(Exception e, String msg, int id) {
	}
}
