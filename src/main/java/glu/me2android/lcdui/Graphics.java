/*
 * Implements MIDP-style drawing on an Android Canvas: shapes, text, images, color, stroke style,
 * translation and clipping. Every draw call reconfigures the one shared mPaint through setupPaint,
 * and setFont has already written the typeface and size into it. The clip is tracked in fields and
 * mirrored on the canvas, which holds at most one save level taken by this object, so setClip can
 * restore it, replace the clip and reapply the stored translation. drawRegion uses the static clip
 * stack to bracket a clipped draw.
 */
package glu.me2android.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Stack;

public class Graphics {

    private static final class Mode {
        public static final int FILL   = 0;
        public static final int STROKE = 1;
        public static final int TEXT   = 2;
    }

    public final static int DOTTED = 1;
    public final static int SOLID  = 0;

    /**
     * Dash pattern for DOTTED strokes: one pixel on, one pixel off.
     */
    private static final DashPathEffect DOTS = new DashPathEffect(new float[] {1, 1}, 0);

    public Canvas mCanvas;
    public Paint  mPaint;
    /**
     * Bitmap filtering is enabled only on this paint, which drawScaled uses for smooth scaling.
     */
    public Paint  mPaintScaling;

    /**
     * The clip starts at 0,0 with the canvas size and is updated by setClip and clipRect.
     */
    private int mClipX;
    private int mClipY;
    private int mClipWidth;
    private int mClipHeight;

    /**
     * Cumulative offsets from translate, reapplied to the canvas after each setClip.
     */
    private int mTranslateX;
    private int mTranslateY;

    /**
     * Color as 0xRRGGBB without alpha; the paint always receives it fully opaque.
     */
    private int mRGB;

    private byte mStrokeStyle;

    private Font mFont;

    // scratch characters array, useful for drawChar()
    private char[] mTempChars;

    // scratch rect for rounded rects
    private RectF  mTempRect;

    // scratch path for triangles
    private Path   mTempPath;

    public Graphics(Canvas canvas)
    {
        mCanvas = canvas;
        mClipWidth = canvas.getWidth();
        mClipHeight = canvas.getHeight();
        mPaint = new Paint();
        mPaintScaling = new Paint();
        mPaintScaling.setFilterBitmap(true);
        mPaint.setStrokeWidth(1);
        // A width of 1 with square caps makes a stroke also cover its end pixels.
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mFont = Font.getDefaultFont();
        mTempChars = new char[1];
        mTempRect = new RectF();
        mTempPath = new Path();
    }

    public void setCanvas(Canvas canvas)
    {
        mCanvas = canvas;
        // Only the clip size is reset for the new canvas; the clip origin, translation, color and
        // font fields keep their values.
        mClipWidth = canvas.getWidth();
        mClipHeight = canvas.getHeight();
        mPaint.setStrokeWidth(1);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public final static int HCENTER = 1;
    
    public final static int VCENTER = 2;
    
    public final static int LEFT = 4;
    
    public final static int RIGHT = 8;
    
    public final static int TOP = 16;
    
    public final static int BOTTOM = 32;
    
    public final static int BASELINE = 64;

    public void copyArea(int      x_src, int      y_src,
                         int      width, int     height,
                         int      x_dest, int     y_dest,
                         int      anchor) {  
    	doCopyArea( x_src,  y_src, width,  height,x_dest,y_dest,anchor);
    }

    private void doCopyArea(int      x_src, int      y_src,
                         int      width, int     height,
                         int      x_dest, int     y_dest,
                         int      anchor)
    {
        // FIXME implement copyArea
    }

    public void drawArc(int      x, int      y,
                        int      width, int     height,
                        int      startAngle, int     arcAngle)
    {
    }

    public void fillArc(int      x, int      y,
                        int      width, int     height,
                        int      startAngle, int     arcAngle)
    {
    }
    
    public void drawImage(Image      img, int      x, int y, int      anchor)
    {
    	drawImage(img.mBitmap,x,y,anchor); 
    }

    private void drawImage(Bitmap img, int      x, int y, int      anchor)
    {
    
	// The offsets move the anchor point to the image's top-left, and when both HCENTER and RIGHT
	// are set, the later RIGHT test wins. For example, a 40x20 image at (100,50) with
	// HCENTER|BOTTOM is drawn at (80,30).
	int ofsx = 0, ofsy = 0;
	
	if ((anchor & HCENTER) > 0)
		ofsx = img.getWidth() >> 1;
	/* could be both */
	if ((anchor & RIGHT) > 0)
		ofsx = img.getWidth();
	if ((anchor & VCENTER) > 0)
		ofsy = img.getHeight() >> 1;
	if ((anchor & BOTTOM) > 0)
		ofsy = img.getHeight();
    	
	mCanvas.drawBitmap(img, x - ofsx, y - ofsy, mPaint);
    }

    public void drawRGB(int[]   rgbData, int offset, int    scanlength,
                        int x, int y,
                        int     width, int    height,
                        boolean          processAlpha){
    	

        // A new bitmap is built on every call; without processAlpha it uses RGB_565, which drops
        // alpha and keeps 16-bit color.
        Bitmap b = Bitmap.createBitmap(width, height,
                                       processAlpha?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
        // scanlength is the stride between rows in rgbData, starting at offset.
        b.setPixels(rgbData, offset, scanlength, 0, 0, width, height);
        mCanvas.drawBitmap(b, x, y, mPaint);
    
    }

    final int TRANS_NONE          = 0;
    final int TRANS_MIRROR_ROT180 = 1;
    final int TRANS_MIRROR        = 2;
    final int TRANS_ROT180        = 3;
    final int TRANS_MIRROR_ROT270 = 4;
    final int TRANS_ROT90         = 5;
    final int TRANS_ROT270        = 6;
    final int TRANS_MIRROR_ROT90  = 7;

    public void drawRegion(Image    src,
                           int      x_src, int      y_src,
                           int     width, int     height,
                           int    transform,
                           int      x_dest, int      y_dest,
                           int     anchor)
    {
        // The matrix maps the whole source image through the transform; the region is then moved
        // into place, and everything outside it is clipped away.
        Matrix m = new Matrix();

        // dW and dH are the region's size after the transform, and partialClipTrans is the
        // region's top-left within the transformed image.
        int dW = width;
        int dH = height;
        int partialClipTransX = x_src;
        int partialClipTransY = y_src;


        switch (transform) {
        case TRANS_NONE: {
                m.reset();
        }
        break;
        // For example, take a 100x60 image and a 30 by 20 region at 10,5: rotating maps (x,y) to
        // (-y,x), and shifting by 60 gives (60-y,x). The region therefore lands at x 35..55 and y
        // 10..40, which matches partialClipTrans 35,10 and a size of 20 by 30.
        case TRANS_ROT90: {
                m.setRotate(90);
                m.postTranslate(src.getHeight(), 0);
                dW = height;
                dH = width;
                partialClipTransX = src.getHeight() - y_src - height;
                partialClipTransY = x_src;
        }
        break;
        case TRANS_ROT180: {
                m.setRotate(180);
                m.postTranslate(src.getWidth(), src.getHeight());
                partialClipTransX = src.getWidth() - x_src - width;
                partialClipTransY = src.getHeight() - y_src - height;
        }
        break;
        case TRANS_ROT270: {
                m.setRotate(270);
                m.postTranslate(0, src.getWidth());
                dW = height;
                dH = width;
                partialClipTransX = y_src;
                partialClipTransY = src.getWidth() - x_src - width ;
        }
        break;
        case TRANS_MIRROR: {
                m.setScale(-1, 1);
                m.postTranslate(src.getWidth(), 0);
                partialClipTransX = src.getWidth() - x_src - width;
                partialClipTransY = y_src;
        }
        break;
        case TRANS_MIRROR_ROT90:{
                // Each mirror case first flips horizontally within the source width, then applies
                // the same rotation and shift as the matching plain rotation case.
                m.setScale(-1, 1);
                m.postTranslate(src.getWidth(), 0);
                m.postRotate(90);
                m.postTranslate(src.getHeight(), 0);
                dW = height;
                dH = width;
                partialClipTransX = src.getHeight() - y_src - height;
                partialClipTransY = src.getWidth() - x_src - width;
        }
        break;
        case TRANS_MIRROR_ROT180: {
                m.setScale(-1, 1);
                m.postTranslate(src.getWidth(), 0);
                m.postRotate(180);
                m.postTranslate(src.getWidth(), src.getHeight());
                partialClipTransX = x_src;
                partialClipTransY = src.getHeight() - y_src - height;
        }
        break;
        case TRANS_MIRROR_ROT270: {
                m.setScale(-1, 1);
                m.postTranslate(src.getWidth(), 0);
                m.postRotate(270);
                m.postTranslate(0, src.getWidth());
                dW = height;
                dH = width;
                partialClipTransX = y_src;
                partialClipTransY = x_src;
        }
        break;
        }

        // Anchoring uses the transformed size, so a rotated region is aligned by its on-screen
        // width and height.
        if ((anchor&HCENTER) > 0) {
                x_dest -=  dW>>1;
        }
        if ((anchor&RIGHT) > 0)   {
                x_dest -= dW;
        }
        if ((anchor&VCENTER) > 0) {
                y_dest -= dH>>1;
        }
        if ((anchor&BOTTOM) > 0)  {
                y_dest -= dH;
        }

        // Shifts the transformed image so the region's top-left lands on the anchored destination.
        m.postTranslate(x_dest - partialClipTransX, y_dest -
partialClipTransY);

	    // The current clip is saved on the static stack, narrowed to the destination rectangle so
	    // only the region shows, and restored after drawing.
	    Graphics.clipPush(this);
	    clipRect(x_dest, y_dest, dW, dH);

        mCanvas.drawBitmap(src.mBitmap, m, mPaint);
		
		Graphics.clipPop(this);

    }


    /**
     * The stack is static and shared by every Graphics instance, so each push needs a matching
     * pop; popping an empty Stack throws EmptyStackException.
     */
    public static void clipPush(Graphics g)
    {
	mClipStack.push(new int [] {
			g.getClipX(),
			g.getClipY(),
			g.getClipWidth(),
			g.getClipHeight()
		    });
    }

    public static void clipPop(Graphics g)
    {
	int [] rect = mClipStack.pop();
	// setClip replaces the clip rather than intersecting it, so the earlier, wider clip comes
	// back.
	g.setClip(rect[0], rect[1], rect[2], rect[3]);
    }

    // clip rectangles saved by clipPush()
    public static Stack<int[]> mClipStack = new Stack<int[]>();


    public void drawScaled(Image src, Rect srcRect, Rect destRect, boolean smoothScaling) {
    		if (smoothScaling) {
    			mCanvas.drawBitmap(src.mBitmap, srcRect, destRect, mPaintScaling);
    		} else {
    			mCanvas.drawBitmap(src.mBitmap, srcRect, destRect, mPaint);
    		}
    }
    
    
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        Paint p = setupPaint(Mode.STROKE);


        // Endpoints are ordered top to bottom so a line and its reverse are stroked in the same
        // direction, which also fixes where the dotted pattern starts.
        if (y1 > y2) {
            int temp = y1;
            y1 = y2;
            y2 = temp;

            temp = x1;
            x1 = x2;
            x2 = temp;
        }

        // Adding .5 puts the 1-pixel stroke on pixel centers, so it covers whole pixels instead of
        // straddling two rows or columns.
        mCanvas.drawLine(x1+.5f, y1+.5f, x2+.5f, y2+.5f, p);
    }

    public void drawRect(int x, int y, int width, int height)
    {
        // The OR of the two values is negative if either is negative, so such a rectangle draws
        // nothing; it is zero only when both are zero, which draws one pixel.
        if ((width|height) < 0) return;

        if ((width|height) == 0) {
            fillRect(x, y, 1, 1);
            return;
        }

        if (width == 0) {
            drawLine(x, y, x, y+height);
            return;
        }

        if (height == 0) {
            drawLine(x, y, x+width, y);
            return;
        }

        // The outline spans width+1 by height+1 pixels: for example, x 0 with width 2 strokes
        // along 0.5 and 2.5, covering pixel columns 0 to 2.
        mCanvas.drawRect(x+.5f, y+.5f, x+width+.5f, y+height+.5f,
                         setupPaint(Mode.STROKE));
    }

    public void fillRect(int x, int y, int width, int height)
    {
        // Fills use whole-pixel edges, so this covers exactly width by height pixels.
        mCanvas.drawRect(x, y, x+width, y+height,
                         setupPaint(Mode.FILL));
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        // The scratch path is reset and reused; a filled path is closed implicitly, so no closing
        // segment is added.
        Path path = mTempPath;

        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        mCanvas.drawPath(path, setupPaint(Mode.FILL));
    }

    public void drawRoundRect(int x, int y, int width, int height,
                              int arcWidth, int arcHeight)
    {
        RectF r = mTempRect;

        r.set(x+.5f, y+.5f, x+width+.5f, y+height+.5f);
        // arcWidth and arcHeight are full arc diameters, while drawRoundRect takes radii, hence
        // the halving.
        mCanvas.drawRoundRect(r, 0.5f*arcWidth, 0.5f*arcHeight,
                              setupPaint(Mode.STROKE));
    }

    public void fillRoundRect(int x, int y, int width, int height,
                              int arcWidth, int arcHeight)
    {
        RectF r = mTempRect;

        r.set(x+.5f, y+.5f, x+width+.5f, y+height+.5f);
        mCanvas.drawRoundRect(r, 0.5f*arcWidth, 0.5f*arcHeight,
                              setupPaint(Mode.FILL));
    }

    //---------------------------------------------------------------------

    private static int adjustTextX(int x, int width, int anchor)
    {
        // This is called only when HCENTER or RIGHT is set, so the else branch means RIGHT. For
        // example, width 30 at x 100 gives 85 for HCENTER and 70 for RIGHT.
        if ((anchor & HCENTER) != 0) {
            x -= width >> 1;
        }
        else {
            x -= width;
        }
        return x;
    }

    private static int adjustTextY(int y, Font font, int anchor)
    {
        // if baseline, things are simple: it is already baseline so
        // we can return y, and don't have to adjust anything
        if ((anchor & BASELINE)  == 0) {
            // drawText positions text by its baseline; for BOTTOM the baseline sits one descent
            // above y, so height 16 and baseline 13 move y up by 3.
            if ((anchor & BOTTOM) != 0) {
                y -= font.getHeight()-font.getBaselinePosition();
            } else {
                y -= font.getBaselinePosition();
            }
        }
        return y;
    }

    public void drawChar(char ch, int x, int y, int anchor)
    {
    	mTempChars[0] = ch;
        drawChars(mTempChars, 0, 1, x, y, anchor);
	
    }

    public void drawChars(char[] ch, int offset, int length,
                          int x, int y, int anchor)
    {
        // Text width is measured only when the anchor needs it; otherwise x is the left edge.
        if ((anchor & (HCENTER|RIGHT)) != 0) {
            int width = mFont.charsWidth(ch, offset, length);

            x = adjustTextX(x, width, anchor);
        }
        y = adjustTextY(y, mFont, anchor);

        // Text mode turns on anti-aliasing; the typeface and size are whatever the last setFont
        // wrote into mPaint.
        mCanvas.drawText(ch, offset, length, x, y, setupPaint(Mode.TEXT));
    }

    public void drawString(String str, int x, int y, int anchor)
    {
    	drawSubstring(str, 0, str.length(), x, y, anchor);
    }

    public void drawSubstring(String str, int offset, int length,
                              int x, int y, int anchor)
    {
        if ((anchor & (HCENTER|RIGHT)) != 0) {
            int width = mFont.substringWidth(str, offset, length);

            x = adjustTextX(x, width, anchor);
        }
        y = adjustTextY(y, mFont, anchor);

        mCanvas.drawText(str, offset, length, x, y, setupPaint(Mode.TEXT));
    }

    //---------------------------------------------------------------------

    public int getColor()
    {
        return mRGB;
    }

    public void setColor(int rgb)
    {
        // Alpha from the argument is discarded, so getColor returns only the 24 RGB bits.
        mRGB = 0x00ffffff & rgb;
        mPaint.setColor(0xff000000 | mRGB);
    }

    public void setColor(int red, int green, int blue)
    {
        // OR-ing the components leaves bits above 7 set if any component is above 255 or negative;
        // for example, red 256 gives 0x100 and throws.
        int rgb = red | green | blue;
        if ((rgb >> 8) != 0) {
            throw new IllegalArgumentException();
        }

        mRGB = red << 16 | green << 8 | blue;
        mPaint.setColor(0xff000000 | mRGB);
    }

    public int getRedComponent() {
        return mRGB>>16;
    }

    public int getGreenComponent() {
        return (mRGB>>8) & 0x000000ff;
    }

    public int getBlueComponent() {
        return mRGB & 0x000000ff;
    }

    public int getDisplayColor()
    {
        return mRGB;
    }

    public int getGrayScale()
    {
        // The weights 19661, 38666 and 7209 sum to 65536, so shifting by 16 yields a weighted
        // average; white gives 255*65536>>16 = 255.
        return ((getRedComponent()*19661 +
                 getGreenComponent()*38666 +
                 getBlueComponent()*7209) >> 16);
    }

    public void setGrayScale(int value)
    {
        setColor(value, value, value);
    }

    //---------------------------------------------------------------------

    public Font getFont()
    {
        return mFont;
    }

    public void setFont(Font font)
    {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        mFont = font;
        // Copies the font's typeface, size, fake bold and skew into this object's paint, which
        // text drawing later uses.
        font.setupPaint(mPaint);
    }

    public int getStrokeStyle()
    {
        return mStrokeStyle;
    }

    public void setStrokeStyle(int style)
    {
        if (style != SOLID && style != DOTTED) {
            throw new IllegalArgumentException();
        }
        mStrokeStyle =(byte)style;
    }

    //---------------------------------------------------------------------

    public int getTranslateX()
    {
        return mTranslateX;
    }

    public int getTranslateY()
    {
        return mTranslateY;
    }

    public void translate(int dx, int dy)
    {
        // A zero translation changes nothing; otherwise the offsets are accumulated so setClip can
        // reapply them after its restore.
        if ((dx|dy) != 0) {
            if(!hasSaved){
            	mCanvas.save(); // setClip restores the canvas to this untranslated state
            	hasSaved=true;
            }
            mTranslateX += dx;
            mTranslateY += dy;
            mCanvas.translate(dx, dy);
        }
    }

    //---------------------------------------------------------------------

    public int getClipHeight()
    {
        return mClipHeight;
    }

    public int getClipWidth()
    {
        return mClipWidth;
    }

    public int getClipX()
    {
        return mClipX;
    }

    public int getClipY()
    {
        return mClipY;
    }

    /**
     * True while the canvas holds the save level taken by this object. Canvas clips can only
     * narrow until restored, so setClip restores this level in order to replace the clip.
     */
    public boolean hasSaved=false;
    public void setClip(int x, int y, int width, int height)
    {
        // A negative width or height becomes an empty clip.
        if ((width|height) < 0) {
            width = height = 0;
        }
        // If restore fails, for example because the canvas has no matching save, the exception is
        // printed and a new save level is still taken.
        try{
        	if(hasSaved){
        		mCanvas.restore(); // pops canvas off stack
        	}
        	hasSaved=false;
        }catch(Exception e){
        	e.printStackTrace();
        }
        mCanvas.save(); // pushes canvas onto stack
        hasSaved=true;
        // The clip is set after the restore and before the translation is reapplied, so these
        // coordinates are in untranslated canvas space.
        mCanvas.clipRect(x, y, x+width, y+height);
        mCanvas.translate(mTranslateX, mTranslateY);
        mClipX = x;
        mClipY = y;
        mClipWidth = width;
        mClipHeight = height;
    }
    
    public void printCurrentClip(String from){
    	    	
    }
    
    public void clipRect(int x, int y, int width, int height)
    {
        if ((width|height) < 0) {
            width = height = 0;
        }
        // Saves once if no level is held, so a later setClip can undo this narrowing.
        if(!hasSaved){
        	mCanvas.save(); // pushes canvas onto stack
        	hasSaved=true;
        }
        mCanvas.clipRect(x, y, x+width, y+height);
        // The fields become the intersection with the current clip: clip 0,0,100,100 with
        // clipRect(50,80,100,50) gives 50,80,50,20, and disjoint rectangles yield zero width or
        // height.
        int right = Math.min(mClipX + mClipWidth, x + width);
        int bottom = Math.min(mClipY + mClipHeight, y + height);
        mClipX = Math.max(mClipX, x);
        mClipY = Math.max(mClipY, y);
        mClipWidth = Math.max(0, right - mClipX);
        mClipHeight = Math.max(0, bottom - mClipY);
    }

    //---------------------------------------------------------------------

    private Paint setupPaint(int mode)
    {
        Paint p = mPaint;

        // Every mode shares mPaint, so anti-aliasing, style and dash are reset on each call; only
        // text is anti-aliased, and only STROKE with DOTTED gets the dash.
        p.setAntiAlias(mode == Mode.TEXT);
        p.setStyle(mode == Mode.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        p.setPathEffect(mode == Mode.STROKE && mStrokeStyle == DOTTED ? DOTS : null);
        return p;
    }

}
