/*
 * Loads and serves the sprite and animation tables for a fixed set of image packs, image sprites,
 * rect sprites and archetypes. init() reads the global binary resource into static tables and
 * allocates outer per-archetype arrays. loadArchetypeCharacter() then fills in one archetype's
 * layers, animations and per-character sprite-use bit vectors on demand, and loads device image
 * transforms for the sprites that character uses. dumpArchetypeCharacter() and
 * dumpAllArchetypeCharacters() release them again, keeping any image sprite still used by another
 * loaded character. All state is static, so init() must run before the load, dump and lookup
 * methods.
 */
package com.nordanix.android.thawk11;

import java.io.DataInputStream;

// ===========================================================================

public class SG_Home
{
	// -----------------------------------------------------------------------

	private	static	final	int		resgenIDBinaryGlobal					= 0x030001f1;
	private	static	final	int		resgenIDBinaryArchetype0				= 0x030001f2;
	private	static	final	int		resgenIDImagePack0Image0				= 0x22090205;

	static	final	int		RUNTIME_VERSION_MAJOR							= 3;
	static	final	int		RUNTIME_VERSION_MINOR							= 2;

	// -----------------------------------------------------------------------

	static	final	int		VERSION_BYTE_COUNT								= 2;

	static	byte[]	version;

	// -----------------------------------------------------------------------

	static	final	int		packCount										= 13;

	/**
	 * One entry per pack, giving how many consecutive image IDs that pack holds;
	 * imageID__to__getResGenID walks these counts to find an image's pack.
	 */
	static	short[]					packID__to__imageCount;

	// -----------------------------------------------------------------------

	static	final	short	imageCount										= (short) 0x0162;

	/**
	 * Indexed by image ID, not image sprite ID. Several image sprites that share an image also
	 * share one device image, each loading its own transform into it.
	 */
	static	SG_ScalableDeviceImage[]	imageID__to__deviceImage;

	// -----------------------------------------------------------------------

	static	final	short	imagespriteCount								= (short) 0x0370;

	/**
	 * Sprite IDs below imagespriteCount (0x0370, which is 880) index these image sprite tables
	 * directly. IDs 880 to 882 are rect sprites, indexed here after subtracting imagespriteCount,
	 * which gives spriteCount 0x0373.
	 */
	static	short[]					imagespriteID__to__imageID;
	static	byte[]					imagespriteID__to__transform;
	static	short[]					imagespriteID__to__tintID;
	static	byte[]					imagespriteID__to__tag;

	// -----------------------------------------------------------------------

	static	final	short	rectspriteCount									= (short) 0x0003;

	/**
	 * A colour of 0xffffffff marks a collision sprite, and any other colour marks a fill sprite.
	 */
	static	int[]					rectspriteID__to__color;
	static	short[]					rectspriteID__to__width;
	static	short[]					rectspriteID__to__height;
	static	byte[]					rectspriteID__to__tag;

	// -----------------------------------------------------------------------

	static	final	short	spriteCount										= (short) 0x0373;

	// -----------------------------------------------------------------------

	static	final	byte	paletteCount									= (byte)  0x0000;

	/**
	 * paletteCount, tintCount and the tables below are declared here, but init() neither reads nor
	 * allocates them.
	 */
	static	byte[][]		paletteID__to__bytes;

	// -----------------------------------------------------------------------

	static	final	short	tintCount										= (short) 0x0162;

	static	short[]					tintID__to__imageID;
	static	byte[]					tintID__to__paletteID;

	static	SG_ScalableDeviceImage[]	tintID__to__deviceImage;

	// -----------------------------------------------------------------------

	static	final	int		SPRITELINK_TYPE__REPLACE						= 0;
	/**
	 * Values for spritemapID__to__spritelinkID__to__type entries. spritemapCount is zero, so no
	 * sprite maps are defined.
	 */
	static	final	int		SPRITELINK_TYPE__OVERLAY						= 1;
	static	final	int		SPRITELINK_TYPE__UNDERLAY						= 2;

	static	final	byte	spritemapCount									= (byte) 0x0000;

	static	short[]									spritemapID__to__spritelinkCount;
	static	byte[][]								spritemapID__to__spritelinkID__to__type;
	static	short[][]								spritemapID__to__spritelinkID__to__spriteIDBefore;
	static	short[][]								spritemapID__to__spritelinkID__to__spriteIDAfter;
	static	short[][]								spritemapID__to__spritelinkID__to__offsetX;
	static	short[][]								spritemapID__to__spritelinkID__to__offsetY;

	// -----------------------------------------------------------------------

	static	final	int		archetypeCount									= 19;

	/**
	 * Non-null exactly while initialized. Each true entry means the archetype's inner arrays below
	 * have been read from its binary resource.
	 */
	static	boolean[]								archetypeID__to__loaded;
	/**
	 * Indexed [archetypeID][characterID]. Each entry holds that character's scale factors, sorted
	 * largest first, or null if none were given.
	 */
	static	int[][][]								loadedScaleFactors;

	// -----------------------------------------------------------------------

	static	short[]									archetypeID__to__layerCount;
	/**
	 * Per archetype, per layer, the number of positioned sprites. It is read as a signed byte, so
	 * a layer holds at most 127.
	 */
	static	byte[][]								archetypeID__to__layerID__to__pspriteCount;
	static	short[][][]								archetypeID__to__layerID__to__pspriteID__to__spriteID;
	/**
	 * Each packed location holds x in the high 16 bits and y in the low 16 bits, as built in
	 * loadArchetype.
	 */
	static	int[][][]								archetypeID__to__layerID__to__pspriteID__to__locationPackedInt;
	static	String[]								archetypeID__to__debugName;

	// -----------------------------------------------------------------------

	static	short[]									archetypeID__to__animationCount;
	static	short[][]								archetypeID__to__animationID__to__tframeCount;
	static	short[][][]								archetypeID__to__animationID__to__tframeID__to__frameID;
	/**
	 * Durations are stored as the file's short value multiplied by ten.
	 */
	static	int[][][]								archetypeID__to__animationID__to__tframeID__to__duration;
	static	byte[][]								archetypeID__to__animationID__to__transformsSupported;
	static	String[][]								archetypeID__to__animationID__to__debugName;
	static	short[]									archetypeID__to__frameCount;
	static	byte[][]								archetypeID__to__frameID__to__olayerCount;
	static	short[][][]								archetypeID__to__frameID__to__olayerID__to__layerID;
	static	int[][][]								archetypeID__to__frameID__to__olayerID__to__locationPackedInt;
	static	byte[]									archetypeID__to__layermapCount;
	static	short[][]								archetypeID__to__layermapID__to__layerlinkCount;
	static	short[][][]								archetypeID__to__layermapID__to__layerlinkID__to__layerIDBefore;
	static	short[][][]								archetypeID__to__layermapID__to__layerlinkID__to__layerIDAfter;

	// -----------------------------------------------------------------------

	static	byte[]									archetypeID__to__characterCount;
	static	String[][]								archetypeID__to__characterID__to__debugName;
	static	byte[][]								archetypeID__to__characterID__to__spritemapID;
	static	byte[][]								archetypeID__to__characterID__to__layermapID;
	static	boolean[][]								archetypeID__to__characterID__to__loaded;
	/**
	 * One bit per image sprite ID. A set bit means the character uses that sprite, which drives
	 * both loadCharacter and the keep test in dumpCharacter.
	 */
	static	byte[][][]								archetypeID__to__characterID__to__imagespriteUseBitVector;

	// -----------------------------------------------------------------------

	private static int debug_transformsUnloadedCount = 0;
	private static int debug_deviceImageUnloadedCount = 0;

	// =======================================================================

	public static boolean isInitialized()
	{
		// Keyed on archetypeID__to__loaded because init() allocates it only after the pack and
		// sprite data have been read. A failed read therefore leaves this false, and a later
		// init() retries.
		return (archetypeID__to__loaded != null);
	}

	// -----------------------------------------------------------------------

	public static void init()
	{
		// A second call while initialized does nothing. Any exception is rethrown wrapped in a
		// RuntimeException.
		if (!isInitialized())
			try
			{
				sgDebugPrintBegin("init() begin");

				sgDebugPrint("init() acquiring data input stream");
				// The global resource's layout is fixed: 13 pack image counts as shorts, then a
				// short image ID and a byte transform per image sprite, then an int colour and two
				// shorts per rect sprite. The reads below must keep this order.
				DataInputStream dis = ResMgr.getResourceStream(resgenIDBinaryGlobal);
				ResMgr.cacheFreeSticky(resgenIDBinaryGlobal);

				sgDebugPrint("init() reading pack info");
			    sgDebugPrint("init() packCount == " + packCount);
				packID__to__imageCount = new short[packCount];
				for (int packID = 0; packID < packCount; packID++)
					packID__to__imageCount[packID] = dis.readShort();

				sgDebugPrint("init() reading spriteimage info");
			    sgDebugPrint("init() imageCount == " + imageCount);
				imageID__to__deviceImage = new SG_ScalableDeviceImage[imageCount];

				sgDebugPrint("init() reading imagesprites");
			    sgDebugPrint("init() imagespriteCount == " + imagespriteCount);
				imagespriteID__to__imageID = new short[imagespriteCount];
				imagespriteID__to__transform = new byte[imagespriteCount];
				imagespriteID__to__tag = new byte[imagespriteCount];
				// Each image sprite takes 3 bytes of the stream, so 880 sprites consume 2640
				// bytes.
				for (int imagespriteID = 0; imagespriteID < imagespriteCount; imagespriteID++)
				{
					imagespriteID__to__imageID[imagespriteID] = dis.readShort();
					imagespriteID__to__transform[imagespriteID] = dis.readByte();
				}

				sgDebugPrint("init() reading rectsprites");
			    sgDebugPrint("init() rectspriteCount == " + rectspriteCount);
				
				rectspriteID__to__color = new int[rectspriteCount];
				rectspriteID__to__tag = new byte[rectspriteCount];
				rectspriteID__to__width = new short[rectspriteCount];
				rectspriteID__to__height = new short[rectspriteCount];
				// Each rect sprite takes 8 bytes of the stream: the colour first, then width, then
				// height.
				for (int rectspriteID = 0; rectspriteID < rectspriteCount; rectspriteID++)
				{
					rectspriteID__to__color[rectspriteID] = dis.readInt();
					rectspriteID__to__width[rectspriteID] = dis.readShort();
					rectspriteID__to__height[rectspriteID] = dis.readShort();
				}

			    sgDebugPrint("init() spriteCount == " + spriteCount);

				sgDebugPrint("init() loading archetypes shell");
			    sgDebugPrint("init() archetypeCount == " + archetypeCount);

				// arrays for archetypes
				archetypeID__to__loaded = new boolean[archetypeCount];
				
				// Only the outer dimension is sized here. Inner arrays stay null until
				// loadArchetype fills them for one archetype.
				loadedScaleFactors = new int[archetypeCount][][];
				
				archetypeID__to__layerCount = new short[archetypeCount];
				
				archetypeID__to__layerID__to__pspriteCount = new byte[archetypeCount][];
				archetypeID__to__layerID__to__pspriteID__to__spriteID = new short[archetypeCount][][];
				archetypeID__to__layerID__to__pspriteID__to__locationPackedInt = new int[archetypeCount][][];
				
				archetypeID__to__animationCount = new short[archetypeCount];
				archetypeID__to__animationID__to__tframeCount = new short[archetypeCount][];
				archetypeID__to__animationID__to__tframeID__to__frameID = new short[archetypeCount][][];
				archetypeID__to__animationID__to__tframeID__to__duration = new int[archetypeCount][][];
						
				archetypeID__to__characterCount = new byte[archetypeCount];
				archetypeID__to__characterID__to__loaded = new boolean[archetypeCount][];
				archetypeID__to__characterID__to__imagespriteUseBitVector = new byte[archetypeCount][][];
				
				sgDebugPrint("init() closing data input stream");
				// Closed only on the success path. If a read throws, control goes straight to the
				// catch.
				dis.close();

				sgDebugPrintEnd("init() return");
			}
			catch (Exception e) { sgRethrowException(e, "in SG_Home.init()"); }
	}

	// -----------------------------------------------------------------------

	public static void destroy() {
		// Clearing archetypeID__to__loaded makes isInitialized() false, so a later init() re-reads
		// the global resource.
		if (isInitialized())
		{
			sgDebugPrintBegin("destruct() begin");

			packID__to__imageCount = null;

			imageID__to__deviceImage = null;

			imagespriteID__to__imageID = null;
			imagespriteID__to__transform = null;

			rectspriteID__to__color = null;
			rectspriteID__to__width = null;
			rectspriteID__to__height = null;

			archetypeID__to__loaded = null;
			
			archetypeID__to__layerCount = null;
			
			archetypeID__to__layerID__to__pspriteCount = null;
			archetypeID__to__layerID__to__pspriteID__to__spriteID = null;
			archetypeID__to__layerID__to__pspriteID__to__locationPackedInt = null;

			archetypeID__to__animationCount = null;
			archetypeID__to__animationID__to__tframeCount = null;
			archetypeID__to__animationID__to__tframeID__to__frameID = null;
			archetypeID__to__animationID__to__tframeID__to__duration = null;
			
			archetypeID__to__characterCount = null;
			archetypeID__to__characterID__to__loaded = null;
			archetypeID__to__characterID__to__imagespriteUseBitVector = null;

			sgDebugPrint("destruct() all images and data structures have been released");

			sgDebugPrintEnd("destruct() return");
		}
	}

	// =======================================================================

	public static boolean isLoadedArchetypeCharacter(int archetypeID, int characterID)
	{
		sgDebugCheckArchetypeID(archetypeID);

		boolean isLoaded;
		// The per-character array is null while the archetype is unloaded, so the archetype flag
		// must be checked first.
		if (archetypeID__to__loaded[archetypeID])
		{
			sgDebugCheckCharacterID(archetypeID, characterID);
			isLoaded = archetypeID__to__characterID__to__loaded[archetypeID][characterID];
		}
		else
			isLoaded = false;
		return isLoaded;
	}

	// -----------------------------------------------------------------------
	
	public static void loadArchetypeCharacter(int archetypeID, int characterID) {
		// Loads with no extra scale factors, so existing device images keep their current factors.
		loadArchetypeCharacter(archetypeID, characterID, null);
	}
	
	/**
	 * Loads the archetype first because loadCharacter indexes that archetype's per-character
	 * arrays, which only loadArchetype allocates. Repeat calls are cheap because both steps skip
	 * work already done.
	 */
	public static void loadArchetypeCharacter(int archetypeID, int characterID, int[] additionalScaleFactors)
	{
		sgDebugCheckInitialized();
		sgDebugPrintBegin("loadArchetypeCharacter() begin");
		sgDebugPrintIntInt("loadArchetypeCharacter() loading (if necessary) archetype,character", archetypeID, characterID);

		loadArchetype(archetypeID);
		loadCharacter(archetypeID, characterID, additionalScaleFactors);

		sgDebugPrintEnd("loadArchetypeCharacter() return");
	}

	// -----------------------------------------------------------------------

	public static void dumpArchetypeCharacter(int archetypeID, int characterID)
	{
		sgDebugCheckInitialized();
		sgDebugPrintBegin("dumpArchetypeCharacter() begin");
		sgDebugPrintIntInt("dumpArchetypeCharacter() dumping (if necessary) archetype,character", archetypeID, characterID);

		// dumpCharacter is reached only for a loaded archetype, since its arrays are null
		// otherwise. It returns true only if the character had been loaded.
		if (archetypeID__to__loaded[archetypeID])
			if (dumpCharacter(archetypeID, characterID))
			{
				// The character just dumped is already flagged unloaded, so this finds only other
				// loaded characters. The archetype's tables are dropped once none remain.
				boolean keepArchetype = false;
				for (int characterID_other = 0; characterID_other < (int) archetypeID__to__characterCount[archetypeID]; characterID_other++)
					if (archetypeID__to__characterID__to__loaded[archetypeID][characterID_other])
					{
						keepArchetype = true;
						break;
					}
				if (!keepArchetype)
					dumpArchetype(archetypeID);
				else
					sgDebugPrintIntString("dumpArchetypeCharacter() leaving intact enclosing archetype",archetypeID,"");
			}

		sgDebugPrintEnd("dumpArchetypeCharacter() return");
	}

	// -----------------------------------------------------------------------

	public static void dumpAllArchetypeCharacters()
	{
		sgDebugCheckInitialized();
		sgDebugPrintBegin("dumpAllArchetypeCharacters() begin");

		sgDebugPrint("dumpAllArchetypeCharacters() losing image references");
		// Drops every device image reference directly without dumping transforms, then clears all
		// archetype tables. Character flags go with their archetype's arrays.
		for (int imagespriteID = 0; imagespriteID < imagespriteCount; imagespriteID++)
			imagespriteID__to__setDeviceimage(imagespriteID, null);
		sgDebugPrint("dumpAllArchetypeCharacters() dumping archetypes");
		for (int archetypeID = 0; archetypeID < archetypeCount; archetypeID++)
			dumpArchetype(archetypeID);

		sgDebugPrintEnd("dumpAllArchetypeCharacters() return");
	}

	// -----------------------------------------------------------------------

	public static int getTag(int spriteID)
	{
		sgDebugCheckTags();
		// Rect sprite tags are stored after the image sprites, so sprite 881 reads rect tag 1.
		return isImageSprite(spriteID) ?
					(int) imagespriteID__to__tag[spriteID] :
					(int) rectspriteID__to__tag[spriteID - imagespriteCount];
	}

	// =======================================================================

	static int getPackedIntSize(int spriteID)
	{
		// For image sprites the device image must already exist, because it is fetched without
		// creating it.
		int
			width,
			height;
		if (isImageSprite(spriteID))
		{
			SG_ScalableDeviceImage deviceImage = imagesprite__to__getDeviceimage(spriteID, false);
			// A transposed sprite swaps the image's width and height. For example, a 40x24 image
			// with TRANSPOSE yields width 24 and height 40.
			if ((imagespriteID__to__getTransform(spriteID) & SquareTransform.TRANSPOSE) == 0)
			{
				width = deviceImage.getWidth();
				height = deviceImage.getHeight();
			}
			else
			{
				width = deviceImage.getHeight();
				height = deviceImage.getWidth();
			}
		}
		else
		{
			int rectspriteID = spriteID - imagespriteCount;
			width = (int) rectspriteID__to__width[rectspriteID];
			height = (int) rectspriteID__to__height[rectspriteID];
		}
		// Packs width into the high half and height into the low half. For example, width 24 and
		// height 40 give 0x00180028.
		return (width << 16) | height;
	}

	// =======================================================================

	static boolean isImageSprite(int spriteID)
	{
		return spriteID < imagespriteCount;
	}

	// -----------------------------------------------------------------------

	static boolean isRectSprite(int spriteID)
	{
		return spriteID >= imagespriteCount;
	}

	// -----------------------------------------------------------------------

	static boolean isFillSprite(int spriteID)
	{
		boolean isFillSprite;
		if (isRectSprite(spriteID))
		{
			int rectspriteID = spriteID - imagespriteCount;
			// Image sprites are never fill or collision sprites. A rect sprite is exactly one of
			// the two.
			isFillSprite = rectspriteID__to__color[rectspriteID] != 0xffffffff;
		}
		else
			isFillSprite = false;
		return isFillSprite;
	}

	// -----------------------------------------------------------------------

	static boolean isCollisionSprite(int spriteID)
	{
		boolean isCollisionSprite;
		if (isRectSprite(spriteID))
		{
			int rectspriteID = spriteID - imagespriteCount;
			isCollisionSprite = rectspriteID__to__color[rectspriteID] == 0xffffffff;
		}
		else
			isCollisionSprite = false;
		return isCollisionSprite;
	}

	// -----------------------------------------------------------------------

	private static void loadArchetype(int archetypeID)
	{
		try
		{
			// The flag is set before reading so callers see the archetype as loaded. If any read
			// fails, the catch clears it again before rethrowing.
			if (!archetypeID__to__loaded[archetypeID])
			{
				archetypeID__to__loaded[archetypeID] = true;

				// not loaded already
				sgDebugPrint("loadArchetype() acquiring data input stream");
				// Archetype resources use consecutive IDs starting at resgenIDBinaryArchetype0,
				// one per archetype ID.
				DataInputStream dis = ResMgr.getResourceStream(resgenIDBinaryArchetype0 + archetypeID);
				ResMgr.cacheFreeSticky(resgenIDBinaryArchetype0 + archetypeID);
				
				sgDebugPrintIntString("loadArchetype() loading archetype", archetypeID, "");

				sgDebugPrint("loadArchetype() reading layers");
				//create the array arrangement with the read data
				short 
					layerCount = dis.readShort();
				// The archetype stream holds layers, then animations, then characters, and must be
				// read in exactly that order.
				archetypeID__to__layerCount[archetypeID] = layerCount;
				archetypeID__to__layerID__to__pspriteCount[archetypeID] = new byte[layerCount];
				archetypeID__to__layerID__to__pspriteID__to__spriteID[archetypeID] = new short[layerCount][];
				archetypeID__to__layerID__to__pspriteID__to__locationPackedInt[archetypeID] = new int[layerCount][];
				for (int layerID =0; layerID < layerCount; layerID++)
				{
					byte
						pspriteCount = dis.readByte();
					archetypeID__to__layerID__to__pspriteCount[archetypeID][layerID] = pspriteCount;
					archetypeID__to__layerID__to__pspriteID__to__spriteID[archetypeID][layerID] = new short[pspriteCount];
					archetypeID__to__layerID__to__pspriteID__to__locationPackedInt[archetypeID][layerID] = new int[pspriteCount];
					for (int pspriteID = 0; pspriteID < pspriteCount; pspriteID++)
					{
						archetypeID__to__layerID__to__pspriteID__to__spriteID[archetypeID][layerID][pspriteID] = dis.readShort();
						// The y half is masked so its sign extension cannot overwrite x. For
						// example, x=-3 and y=-5 give 0xFFFDFFFB, and without the mask the result
						// would be 0xFFFFFFFB.
						archetypeID__to__layerID__to__pspriteID__to__locationPackedInt[archetypeID][layerID][pspriteID] = 
							(dis.readShort() << 16) | (0x0000ffff & dis.readShort());
					}

				}

				sgDebugPrint("loadArchetype() reading animations");

				short 
					animationCount = dis.readShort();
				archetypeID__to__animationCount[archetypeID] = animationCount;
				
				archetypeID__to__animationID__to__tframeCount[archetypeID] = new short[animationCount];
				archetypeID__to__animationID__to__tframeID__to__frameID[archetypeID] = new short[animationCount][];
				archetypeID__to__animationID__to__tframeID__to__duration[archetypeID] = new int[animationCount][];
				
				for (int animationID =0; animationID < animationCount; animationID++)
				{
					
					byte tframeCount = dis.readByte();
					
					archetypeID__to__animationID__to__tframeCount[archetypeID][animationID] = tframeCount;
					archetypeID__to__animationID__to__tframeID__to__frameID[archetypeID][animationID] = new short[tframeCount];
					archetypeID__to__animationID__to__tframeID__to__duration[archetypeID][animationID] = new int[tframeCount];
					
					for (int tframeID = 0; tframeID < tframeCount; tframeID++)
					{
						archetypeID__to__animationID__to__tframeID__to__frameID[archetypeID][animationID][tframeID] = dis.readShort();
						// Each stored duration is ten times the file's value, so a file value of 7
						// is stored as 70.
						archetypeID__to__animationID__to__tframeID__to__duration[archetypeID][animationID][tframeID] = 
								dis.readShort() * 10;		

					}
					
				}

				sgDebugPrint("loadArchetype() reading characters");

				byte
					characterCount = dis.readByte();
				// Scale-factor slots start null for each character and are filled by
				// addScaleFactorsToCharacter.
				loadedScaleFactors[archetypeID] = new int[characterCount][];

				archetypeID__to__characterCount[archetypeID] = characterCount;

				// allocate underlying data arrays and load them
				archetypeID__to__characterID__to__loaded[archetypeID] = new boolean[characterCount];
				archetypeID__to__characterID__to__imagespriteUseBitVector[archetypeID] = new byte[characterCount][];

				// BitVector.create(dis) reads one bit vector per character from the stream, in
				// character ID order.
				for (int characterID = 0; characterID < characterCount; characterID++)
					archetypeID__to__characterID__to__imagespriteUseBitVector[archetypeID][characterID] = BitVector.create(dis);

				
				sgDebugPrint("loadArchetype() closing data input stream");
				dis.close();

			}
			else
				sgDebugPrintInt("loadArchetype() no need to load - already loaded is archetype", archetypeID);

		}
		catch (Exception e)
		{
			// Resets the flag so a later call retries the read. The partly filled inner arrays are
			// left in place and get overwritten on that retry.
			archetypeID__to__loaded[archetypeID] = false;
			sgRethrowException(e, "in SG_Home.loadArchetype()");
		}
	}

	// -----------------------------------------------------------------------

	private static void dumpArchetype(int archetypeID) {
		// Leaves archetypeID__to__layerCount, animationCount and characterCount as they were. The
		// loaded flag alone marks whether the arrays are valid.
		if (archetypeID__to__loaded[archetypeID]) {

			sgDebugPrintIntString("dumpArchetype() now dumping archetype", archetypeID, "");

			archetypeID__to__loaded[archetypeID] = false;
			loadedScaleFactors[archetypeID] = null;
			archetypeID__to__layerID__to__pspriteCount[archetypeID] = null;
			archetypeID__to__layerID__to__pspriteID__to__spriteID[archetypeID] = null;
			archetypeID__to__layerID__to__pspriteID__to__locationPackedInt[archetypeID] = null;
			archetypeID__to__animationID__to__tframeCount[archetypeID] = null;
			archetypeID__to__animationID__to__tframeID__to__frameID[archetypeID] = null;
			archetypeID__to__animationID__to__tframeID__to__duration[archetypeID] = null;
			archetypeID__to__characterID__to__loaded[archetypeID] = null;
			archetypeID__to__characterID__to__imagespriteUseBitVector[archetypeID] = null;
		} else
			sgDebugPrintInt("dumpArchetype() no need to dump - already not loaded is archetype", archetypeID);
	}

	// -----------------------------------------------------------------------

	private static void loadCharacter(int archetypeID, int characterID, int[] additionalScalefactors) {

		// Precondition: the archetype is loaded, otherwise this per-character array is null.
		if (!archetypeID__to__characterID__to__loaded[archetypeID][characterID]) {
			sgDebugPrintIntString("loadCharacter() loading character", characterID, "");
			archetypeID__to__characterID__to__loaded[archetypeID][characterID] = true;

			// Only the first scale factors given for a character are kept.
			addScaleFactorsToCharacter(archetypeID, characterID, additionalScalefactors);

			// Marked by image ID rather than image sprite ID, so an image used by several sprites
			// is fetched once.
			final byte[] imagesNeededToLoadBitVector = BitVector.create(imageCount);
			int[] resGenIDsNeededToLoad = null;

			// pass 0 collects the images that need raw bytes, pass 1 loads them
			for (int pass = 0, imagespriteID, imageID, transform; pass < 2; pass++) {
				// Both passes scan the same sprites. Transforms loaded in pass 0 without raw bytes
				// count as loaded in pass 1 and are skipped there.
				for (imagespriteID = 0; imagespriteID < imagespriteCount; imagespriteID++)
					if (BitVector.get(archetypeID__to__characterID__to__imagespriteUseBitVector[archetypeID][characterID], imagespriteID)) {
						imageID = imagespriteID__to__getImageID(imagespriteID);

						// make the image sprite if it doesn't already exist
						SG_ScalableDeviceImage deviceImage = imagesprite__to__getDeviceimage(imagespriteID, true, additionalScalefactors);
						// The device image is shared per image, but each sprite loads its own
						// transform into it.
						transform = imagespriteID__to__getTransform(imagespriteID);

						// if need be load the transform
						if (!deviceImage.isTransformLoaded(transform)) {
							// Pass 0 loads transforms that need no raw bytes straight away.
							// Transforms that need bytes are only recorded here and are loaded in
							// pass 1.
							if (pass == 0) {
								if (deviceImage.loadTransformRequiresRawBytes(transform))
									BitVector.set(imagesNeededToLoadBitVector, imageID, true);
								else
									deviceImage.loadTransform(null, transform);
							} else {
								// Fetches the image's bytes by resource ID. The getResourceSet
								// call at the end of pass 0 covers these IDs, and cacheFree
								// releases them after pass 1.
								byte[] pngBytes = ResMgr.getResource(imageID__to__getResGenID(imageID));
								deviceImage.loadTransform(pngBytes, transform);
							}
						}
					}
				if (pass == 0) {
					// Sized to the number of distinct images marked. For example, three sprites
					// sharing two images needing bytes give a length of 2.
					resGenIDsNeededToLoad = new int[BitVector.cardinality(imagesNeededToLoadBitVector)];
					int resGenIndex = 0;
					for (imageID = 0; imageID < imageCount; imageID++)
						if (BitVector.get(imagesNeededToLoadBitVector, imageID))
							resGenIDsNeededToLoad[resGenIndex++] = imageID__to__getResGenID(imageID);
					sgDebugPrintInt("loadCharacter() loading this number of images from ResMgr", resGenIDsNeededToLoad.length);
					// Runs after the pass 0 scan, so every resource ID is known before any byte
					// fetch.
					ResMgr.getResourceSet(resGenIDsNeededToLoad);
				} else {
					sgDebugPrintInt("loadCharacter() freeing this number of images from ResMgr", resGenIDsNeededToLoad.length);
					// resGenIDsNeededToLoad is always set here because pass 0 assigns it before
					// pass 1 runs.
					ResMgr.cacheFree(resGenIDsNeededToLoad);
				}
			}
		} else
			sgDebugPrintInt("loadCharacter() no need to load - already loaded is character", characterID);
	}

	// -----------------------------------------------------------------------

	private static boolean dumpCharacter(int archetypeID, int characterID) {
		boolean result;

		// The scale factors are cleared even when the character was not loaded. The archetype's
		// per-character arrays must exist for this line not to fail.
		loadedScaleFactors[archetypeID][characterID] = null;

		if (archetypeID__to__characterID__to__loaded[archetypeID][characterID]) {
			// The flag is cleared before the search below, so this character no longer counts as a
			// user of its own sprites.
			archetypeID__to__characterID__to__loaded[archetypeID][characterID] = false;

			sgDebugPrintIntString("dumpCharacter() dumping character", characterID, "");

			SG_ScalableDeviceImage deviceImage;
			int archetypeID_other, characterID_other, imagespriteID;
			boolean keepImagesprite;

			sgDebugPrint("dumpCharacter() searching for and losing references to unneeded images");
			// The test is per image sprite. A sprite is kept if any loaded character of any loaded
			// archetype has its bit set.
			for (imagespriteID = 0; imagespriteID < imagespriteCount; imagespriteID++) {
				deviceImage = imagesprite__to__getDeviceimage(imagespriteID, false);
				if (deviceImage != null) {
					keepImagesprite = false;

					// The break only leaves the character loop. The !keepImagesprite condition
					// stops the archetype loop as well.
					for (archetypeID_other = 0;
							archetypeID_other < archetypeCount &&
									!keepImagesprite;
							archetypeID_other++)
						if (archetypeID__to__loaded[archetypeID_other])
							for (characterID_other = 0;
								characterID_other < (int) archetypeID__to__characterCount[archetypeID_other];
								characterID_other++)
								if (
									archetypeID__to__characterID__to__loaded[archetypeID_other][characterID_other]
									&& BitVector.get(archetypeID__to__characterID__to__imagespriteUseBitVector[archetypeID_other][characterID_other], imagespriteID)
								) {
									keepImagesprite = true;
									break;
								}
					if (!keepImagesprite) {
						// Only this sprite's transform is dumped. The shared device image is
						// released only when no transform at all remains loaded in it.
						deviceImage.dumpTransform(imagespriteID__to__getTransform(imagespriteID));
						if (!deviceImage.isAnyTransformLoaded())
							imagespriteID__to__setDeviceimage(imagespriteID, null);
					}
				}
			}
			result = true;
		} else {
			sgDebugPrintInt("dumpCharacter() no need to dump - already not loaded is character", characterID);
			result = false;
		}
		return result;
	}

	// =======================================================================

	static void imagespriteID__to__setDeviceimage(int imagespriteID, SG_ScalableDeviceImage deviceImage)
	{
		// Writes the slot of the sprite's image, which affects every image sprite that shares it.
		imageID__to__deviceImage[imagespriteID__to__imageID[imagespriteID]] = deviceImage;
	}

	// -----------------------------------------------------------------------

	static SG_ScalableDeviceImage imagesprite__to__getDeviceimage(int imagespriteID, boolean createIfNull)
	{
		// Passes no scale factors, so an existing device image is returned unchanged.
		return imagesprite__to__getDeviceimage(imagespriteID, createIfNull, null);
	}
	
	static SG_ScalableDeviceImage imagesprite__to__getDeviceimage(int imagespriteID, boolean createIfNull, int[] additionalScaleFactors)
	{
		SG_ScalableDeviceImage
			deviceImage = imageID__to__deviceImage[imagespriteID__to__imageID[imagespriteID]];
		// Adding factors only applies to an existing image. A new image gets them through its
		// constructor, and a null one with createIfNull false is returned as null.
		if (deviceImage != null && additionalScaleFactors != null)
			deviceImage.addScaledFactors(additionalScaleFactors);
		else if (createIfNull && deviceImage == null)
		{
			// additionalScaleFactors may be null here, in which case the image is built with none.
			deviceImage = new SG_ScalableDeviceImage(additionalScaleFactors);
			imagespriteID__to__setDeviceimage(imagespriteID, deviceImage);
		}
		return deviceImage;
	}

	// -----------------------------------------------------------------------

	static int imagespriteID__to__getImageID(int imagespriteID)
	{
		return (int) imagespriteID__to__imageID[imagespriteID];
	}

	// -----------------------------------------------------------------------

	static byte imagespriteID__to__getTransform(int imagespriteID)
	{
		return imagespriteID__to__transform[imagespriteID];
	}

	// -----------------------------------------------------------------------

	static int imageID__to__getResGenID(int imageID)
	{
		// find the pack that contains the image
		int packID = 0;
		// Subtracts each pack's count until the remainder fits. With counts {100, 50, ...} and
		// imageID 120: 120 >= 100 gives remainder 20 and packID 1, then 20 < 50 stops the loop.
		for (int i = imageID; i >= packID__to__imageCount[packID]; i -= packID__to__imageCount[packID++]);

		// Adds the full image ID, not the remainder, to the pack offset. For imageID 120 this is
		// resgenIDImagePack0Image0 + 65536 + 120.
		return resgenIDImagePack0Image0 + (packID << 16) + imageID;
	}

	// -----------------------------------------------------------------------

	static void addScaleFactorsToCharacter(int archetypeID, int characterID, int[] scaleFactors)
	{
		if (scaleFactors != null)
		{
			// put the array in sorted order from largest to smallest
			SG_Home.bubbleSortIntArray(scaleFactors);
			// The caller's array is sorted in place and stored by reference, not copied. Later
			// changes to it by the caller show up here.
			if (loadedScaleFactors[archetypeID][characterID] == null)
				
				// character doesn't have any scale factors yet, so add them
				loadedScaleFactors[archetypeID][characterID] = scaleFactors;
		}
	}
	
	/**
	 * Sorts in place in descending order. For example, {25, 100, 50}: the n=2 pass swaps to {100,
	 * 25, 50} and then to {100, 50, 25}.
	 */
	static void bubbleSortIntArray(int[] array)
	{
		for (int n = array.length - 1; n > 0; n--)
		{
			for (int i = 0; i < n; i++)
			{
				// Strict less-than, so equal values are not swapped.
				if (array[i] < array[i+1])
				{
					int temp = array[i+1];
					array[i+1] = array[i];
					array[i] = temp;
				}
			}
		}
	}
	
	/**
	 * Returns -1 if the character has no scale factors. Otherwise it picks a stored factor, or
	 * SG_QUANTUM_SIZE_MAX, nearest the requested one.
	 */
	static int getScaleQuantumForCharacter(int archetypeID, int characterID, int scaleFactor)
	{
		int retVal = -1;
		if (loadedScaleFactors[archetypeID][characterID] != null) {
			
			for (int i = 0; i < loadedScaleFactors[archetypeID][characterID].length; i++)
			{
				int largerScale;
				int smallerScale;
				int distToLarger;
				int distToSmaller;
				
				// Skips factors at or above the request. The list is descending, so the first
				// factor below it marks the bracketing pair.
				if (scaleFactor <= loadedScaleFactors[archetypeID][characterID][i])
					continue;
				
				// A request above the largest factor is bracketed by SG_QUANTUM_SIZE_MAX and that
				// largest factor.
				if (i == 0)
					largerScale = SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
				else
					largerScale = loadedScaleFactors[archetypeID][characterID][i - 1];
				
				smallerScale = loadedScaleFactors[archetypeID][characterID][i];
				
				distToLarger = largerScale - scaleFactor;
				distToSmaller = scaleFactor - smallerScale;
				
				// Ties go to the larger scale. With {100, 50, 25}, a request of 60 gives distances
				// 40 and 10 and returns 50, while 75 gives 25 and 25 and returns 100.
				if (distToLarger > distToSmaller)
					retVal = smallerScale;
				else
					retVal = largerScale;
				
				break;
			}
			
			// A request at or below every stored factor falls back to the smallest one. For
			// example, a request of 10 with {100, 50, 25} returns 25.
			if (retVal == -1)
				retVal = loadedScaleFactors[archetypeID][characterID][loadedScaleFactors[archetypeID][characterID].length - 1];
				
			return retVal;
		}
		
		return retVal;
	}
	
	// -----------------------------------------------------------------------

	private static void sgDebugPrintBegin(String message) {
	}

	/**
	 * These debug print and check hooks have empty bodies, so calls to them have no effect at run
	 * time.
	 */
	private static void sgDebugPrint(String message) {
	}

	private static void sgDebugPrintIntInt(String message, int first, int second) {
	}

	private static void sgDebugPrintInt(String message, int value) {
	}

	private static void sgDebugPrintString(String message, String text) {
	}

	private static void sgDebugPrintIntString(String message, int number, String text) {
	}

	private static void sgDebugPrintEnd(String message) {
	}

	private static void sgRethrowException(Exception e, String message) {
		// Wraps any exception in an unchecked RuntimeException, keeping the original as the cause.
		throw new RuntimeException(message, e);
	}

	/**
	 * The body is empty, so calling this does not throw.
	 */
	static void sgThrowException(String message) {
	}

	static void sgDebugCheckInitialized() {
	}

	static void sgDebugCheckArchetypeID(int archetypeID) {
	}

	static void sgDebugCheckCharacterID(int archetypeID, int characterID) {
	}

	static void sgDebugCheckAnimationID(int archetypeID, int animationID) {
	}

	static void sgDebugCheckIsLoadedArchetypeCharacter(int archetypeID, int characterID) {
	}

	static void sgDebugCheckTags() {
	}
		
	
}


// ===========================================================================
