package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Image;

/**
 * Helpers that turn resource ids into image bytes and cut images into tiles.
 */
public class GluImage {
	/**
	 * Combine the given image data with an optional palette.
	 * @param imageData the compressed image data.
	 * @param paletteData the palette data, or null.
	 * @return the image data.
	 */
	public static byte[] getImageData(byte[] imageData, byte[] paletteData)
	{
		// palette is optional
		if (paletteData == null)
		{
			// Without a palette, the bytes are passed back unchanged.
			return imageData;
		}

		// Convert this image to match the palette.
		return PNGUtil.createPalettedCopy(imageData, paletteData);
	}

	/**
	 * Get the image data for a resource, combining it with its palette
	 * when the resource is an image meta resource.
	 *
	 * @param id the resource ID.
	 * @return the resulting bytes which should be fed to DeviceImage.
	 */
	public static byte[] getImageData(int id)
	{
		// Check to see if this is a meta resource.
		if ((id & ResGen.MASK_CTYPE) == ResGen.CTYPE_META)
		{
			// Check to see if this is an image resource.
			int index = id & ResGen.MASK_REAL_ID;
			if ((id & ResGen.MASK_EXTRA) == ResGen.META_TYPE_IMAGE)
			{
				// The palette reference is stored two entries after the image.
				return getImageData(ResMgr.mMetaData[index],
									ResMgr.mMetaData[index + 2]);
			}
		}
		
		// Look up the resource as normal.
		return ResMgr.getResource(id);
	}
	
	/**
	 * Combine the given image and palette data.
	 * 
	 * @param imageID the image resource ID.
	 * @param paletteID the palette resource ID.
	 * @return the resulting bytes which should be fed to DeviceImage.
	 */
	public static byte[] getImageData(int imageID, int paletteID)
	{
		// The palette is applied to whatever getImageData(imageID) returns, which for an image
		// meta resource already carries its own palette.
		return getImageData(getImageData(imageID), ResMgr.getResource(paletteID));
	}
	
	/** 
	 * Create a tile from the given source image.
	 * 
	 * @param src_image source image 
	 * @param tile_x tile's x-position in tile-units.
	 * @param tile_y tile's y-position in tile-units.
	 * @param tile_width tile's width in pixels.
	 * @param tile_height tile's height in pixels.
	 * @return newly create tile image.
	 */
	public static DeviceImage createTile(DeviceImage src_image, int tile_x,
		int tile_y, int tile_width, int tile_height)
	{
		// Tile units become pixels, e.g. tile (2, 1) at 16x8 starts at (32, 8).
		int x = tile_x * tile_width, y = tile_y * tile_height;
		
		return new DeviceImage(src_image,
			x,
			y,
			tile_width,
			tile_height);
	}

    /** 
     * Create a set of tiles from the given source image, using given tile-size specifier.
     * 
     * @param src_img source image 
     * @param tile_width tile's width in pixels.
     * @param tile_height tile's height in pixels.
     * @return array of newly created tile images.
     */
	public static DeviceImage[] createTilesBySize(DeviceImage src_img,
		int tile_width, int tile_height)
    {
        DeviceImage tiles[] = null;
        // Integer division drops partial tiles at the right and bottom edges, e.g. 100 pixels with
        // 32-pixel tiles gives 3 columns. A zero tile size throws ArithmeticException.
        int cols = src_img.getWidth() / tile_width, rows = src_img.getHeight() / tile_height;
        
        tiles = new DeviceImage[cols * rows];
        // Tiles are stored row-major at y * cols + x.
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < cols; x++)
            	tiles[y * cols + x] = createTile(src_img, x, y, tile_width, tile_height); 
        
        return tiles;
    }

    /**
     * Create a set of tiles from the given source image, using given tile-count specifiers.
     * 
     * @param src_img source image 
     * @param cols total tiles in x-direction (counted in tiles, not pixels)
     * @param rows total tiles in y-direction (counted in tiles, not pixels)
     * @return array of newly created tile images.
     */
	public static DeviceImage[] createTilesByCount(DeviceImage src_img,
        int cols, int rows)
    {
        DeviceImage tiles[] = null;
        // Pixels left over after dividing by the count are left out of every tile. A zero count
        // throws ArithmeticException.
        int tile_width = src_img.getWidth() / cols, tile_height = src_img.getHeight() / rows;
        
        tiles = new DeviceImage[cols * rows];
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < cols; x++)
            	tiles[y * cols + x] = createTile(src_img, x, y, tile_width, tile_height); 
        
        return tiles;
    }
	
	/*
	 * Calls all APIs in DeviceImage.
	 */
	public static boolean tester()
	{
		// Passes null and zero arguments to each DeviceImage member. Only the last call's result
		// is returned.
		DeviceImage sourceImage = new DeviceImage();
		
		sourceImage = new DeviceImage((Image)null);
		sourceImage = new DeviceImage((byte[])null);
		sourceImage = new DeviceImage((byte[])null, 0);
		sourceImage = new DeviceImage(sourceImage, 0, 0, 0, 0);
		
		sourceImage.setOffset(sourceImage.getWidth(), sourceImage.getHeight());
		sourceImage.loadTransform(null, 0);
		sourceImage.dumpTransform(0);
		sourceImage.draw(null, 0, 0);
		sourceImage.drawTransform(null, 0, 0, 0);
		sourceImage.draw(null, 0, 0, 0, 0);
		sourceImage.draw(null, 0, 0, 0, 0, 0, 0, 0, 0);
		sourceImage.drawAlign(null, 0, 0, 0);
		sourceImage.isTransformLoaded(0);
		sourceImage.isAnyTransformLoaded();
		return sourceImage.loadTransformRequiresRawBytes(0);
	}

}
