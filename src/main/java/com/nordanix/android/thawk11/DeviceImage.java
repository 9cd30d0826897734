/*
 * Wraps one lcdui Image and packs its size and loaded-transform flags into a single int. All
 * transforms share the same baseImage. Loading a transform decodes bytes only when no image exists
 * yet and otherwise just sets that transform's flag; the transform itself is applied at draw time
 * through drawRegion. dumpTransform clears a flag and drops the image once no flags remain, and
 * loadTransformRequiresRawBytes then reports that bytes are needed again. A tile constructor
 * copies a rectangle of another image's pixels into a new RGB image.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;
import glu.me2android.lcdui.Image;

public class DeviceImage
{
    public static final boolean USE_CLIPPING = false;
    
    private static final int TRANSFORM_SHIFT = 24;
    private static final int MIN_NUM_TRANSFORMS = 1;
    private static final int MAX_NUM_TRANSFORMS = 8;
    
    /**
     * Bits 24 to 31 of widthheight, one flag per transform 0 to 7.
     */
    private static final int TRANSFORM_MASK = 0xFF << TRANSFORM_SHIFT;
    
    /**
     * Width occupies bits 0 to 11 and height bits 12 to 23, so each must be 0 to 4095; e.g. 176 by
     * 208 packs to (208 << 12) | 176 = 852144.
     */
    private static final int WIDTH_MASK = 0xFFF;
    private static final int HEIGHT_MASK = 0xFFF << 12;
    private static final int HEIGHT_SHIFT = 12;
    
    private static final int TILE_Y_SHIFT = 15;
    private static final int TILE_X_MASK = 0x7FFF;
    /**
     * Bit 30 marks a tile; setTileXY keeps x in the low 15 bits and y above them.
     */
    private static final int TILE_ENABLED_MASK = 1 << 30;
    
    public Image baseImage;
    
    private int widthheight;
    private int offset;
    
    private int tile;
    
    public int getWidth()
    {
        return widthheight & WIDTH_MASK;
    }
    
    public int getHeight()
    {
        return (widthheight & HEIGHT_MASK) >>> HEIGHT_SHIFT;
    }
    
    private void setWidthHeight(int width, int height)
    {
        // Overwrites the whole int, clearing every transform flag, so flags must be set only after
        // this call.
        widthheight = (height << HEIGHT_SHIFT) | width;
    }
    
    private void setTransformLoaded(int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        widthheight |= 1 << (TRANSFORM_SHIFT + transform);
    }
    
    private void setTransformUnloaded(int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        widthheight &= ~(1 << (TRANSFORM_SHIFT + transform));
    }
    
    public boolean isTransformLoaded(int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        return (widthheight & (1 << (TRANSFORM_SHIFT + transform))) != 0;
    }
    
    public boolean isAnyTransformLoaded()
    {
        return (widthheight & TRANSFORM_MASK) != 0;
    }
    
    public int getOffsetX() {
        return offset & 0xFFF;
    }
    
    public int getOffsetY() {
        // offset is never assigned, since setOffset always throws, so both offsets read as 0.
        return offset >>> 12;
    }
    
    public void setOffset(int x, int y) {
        throw new RuntimeException("DevImg:  Image offset disabled (IMAGE__USE_OFFSET is 'false')");
    }
    
    /**
     * Fixed at 0, so transformed draws take their region from the image's top-left corner.
     */
    private int getTileX()
    {
        return 0;
    }

    private int getTileY()
    {
        return 0;
    }
   
    private void setTileXY(int x, int y)
    {
        tile = TILE_ENABLED_MASK | (y << TILE_Y_SHIFT) | x;
    }
      
    private boolean isTile()
    {
        return (tile & TILE_ENABLED_MASK) != 0;
    }
    
    private boolean m_hint565;

    protected DeviceImage()
    {
    }
    
    protected DeviceImage(Image image)
    {
        baseImage = image;
        // Size is set before the flag because setWidthHeight would clear it.
        setWidthHeight(image.getWidth(), image.getHeight());
        setTransformLoaded(0);
    }
    
    protected DeviceImage(byte[] imageData)
    {
        loadTransform(imageData, 0);
    }

    protected DeviceImage(byte[] imageData, boolean hint565)
    {
    	m_hint565 = hint565;
        loadTransform(imageData, 0);
    }
    
    protected DeviceImage(byte[] imageData, int transformFlags)
    {
        // Counts down from 7: the first set flag creates baseImage and later ones only add their
        // flag; e.g. flags 0b101 load transform 2, then 0.
        for(int i = MAX_NUM_TRANSFORMS; --i >= 0;)
        {
            if ((transformFlags & (1 << i)) != 0)
            {
                assertTransformsEnabledOrTrivial(i);
                loadTransform(imageData, i);
            }
        }
    }
    
    // Used for tiles
    protected DeviceImage(DeviceImage src_image, int x, int y, int tileWidth, int tileHeight)
    {
        final int[] rgbData;
        // Must come before getWidth below, which supplies tileWidth as the scan length for getRGB.
        setWidthHeight(tileWidth, tileHeight);
        setTransformLoaded(0);     
        rgbData = new int[tileWidth * tileHeight];
        
        src_image.baseImage.getRGB(rgbData, 0, getWidth(), x, y, tileWidth, tileHeight);
        // Created with alpha processing on, so transparent source pixels stay transparent.
        baseImage = Image.createRGBImage(rgbData, tileWidth, tileHeight, true);
    }
    
    public void loadTransform(byte[] imageData, int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        // Bytes are decoded only for the first transform; later calls ignore imageData and just
        // mark the transform loaded.
        if (baseImage == null)
        {
            baseImage = Image.createImage(imageData, 0, imageData.length, m_hint565);
            setWidthHeight(baseImage.getWidth(), baseImage.getHeight());
        }
        setTransformLoaded(transform);       
    }
    
    public void dumpTransform(int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        
        setTransformUnloaded(transform);
        if (!isAnyTransformLoaded())
        {
            // With no transform left, the image is dropped, and the next loadTransform decodes the
            // bytes again.
            baseImage = null;
        }
    }
    
    public boolean loadTransformRequiresRawBytes(int transform)
    {
        assertTransformsEnabledOrTrivial(transform);
        
        return baseImage == null;
    }
    
    public void draw(Graphics g, int x, int y)
    {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }
    
    public void drawTransform(Graphics g, int x, int y, int transform)
    {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }
    
    public void drawAlign(Graphics g, int x, int y, int alignment)
    {
        draw(g, x, y, alignment, 0);
    }
    
    public void draw(Graphics g, int x, int y, int alignment, int transform)
    {
        assertTransformAvailableDebug(transform);
        
        // A non-zero transform draws the full image through drawRegion; 0 uses drawImage directly.
        if (transform != 0)
        {
            g.drawRegion(baseImage, getTileX(), getTileY(), getWidth(), getHeight(), transform, x, y, alignment);
        }
        else
        {
            // exactly bounded WYSIWYG image
            g.drawImage(baseImage, x, y, alignment);
        }
    }
    
    public void draw(Graphics g, int x_src, int y_src, int w_src, int h_src,
            int transform, int x_dest, int y_dest, int alignment)
    {
        assertTransformAvailableDebug(transform);

        // arbitary bounded image
        g.drawRegion(baseImage, x_src, y_src, w_src, h_src, transform, x_dest, y_dest, alignment);
    }

    public void drawOn(DeviceImage source, int x_src, int y_src, int w_src, int h_src, int x_dest, int y_dest)
    {
        // Draws the source onto this image's own Graphics, anchored top-left with no transform.
        source.draw(baseImage.getGraphics(), x_src, y_src, w_src, h_src, 0, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
    }
    
    private void assertTransformAvailableDebug(int transform)
    {
    }
    
    private void assertTransformsEnabledOrTrivial(int transform)
    {
    }
}
