/*
 * Plays one timed animation of a character and renders its current frame. setAnimation loads
 * per-frame durations from SG_Home and restarts forward at frame 0. update moves a timer between
 * the current frame's two poles, stepping frames and then wrapping when looping or stopping at the
 * end; reverse, finish and setFrameIndex reposition that timer. draw and bounds both walk the
 * current frame's sprites through traverseCurrentFrame, which applies flips, transpose, scaling
 * and position, then either paints each sprite or widens boundsResult. The static scratch fields
 * (graphics, boundsResult and the sprite info rows) are shared by every instance, so two
 * traversals must not run at the same time.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class SG_Presenter
{
private static final boolean DEBUGLOCAL_DRAW_COLLISIONS   = false;

private static final boolean DEBUGLOCAL_SET_ANIMATION     = false;

// ////////////////////////////////////////////////////
// packed copies of information from arrays:
// SG_Home.archetypeID__to__layerID__to__pspriteID__to__locationPackedInt
// ////////////////////////////////////////////////////

static final int             SPRITE_INFO__SPRITE_ID       = 0;
static final int             SPRITE_INFO__OFFSET_X        = 1;
static final int             SPRITE_INFO__OFFSET_Y        = 2;
/**
 * Row length of the sprite info arrays; the slots above hold the sprite ID and the x and y offsets
 * added to a sprite's packed location.
 */
static final int             SPRITE_INFO_COUNT            = 3;

/**
 * Modes for traverseCurrentFrame: DRAW paints, BOUNDS widens boundsResult, and COLLIDE takes
 * neither branch there.
 */
static final int             TRAVERSE_MODE_DRAW           = 0;
static final int             TRAVERSE_MODE_COLLIDE        = 1;
static final int             TRAVERSE_MODE_BOUNDS         = 2;




/**
 * Slot indices into boundsResult: the minimum corner, the maximum corner, then width and height
 * computed as maximum minus minimum.
 */
public static final int      BOUNDS__X0                   = 0;
public static final int      BOUNDS__Y0                   = 1;

public static final int      BOUNDS__X1                   = 2;
public static final int      BOUNDS__Y1                   = 3;

public static final int      BOUNDS__W                    = 4;
public static final int      BOUNDS__H                    = 5;

public static final int      BOUNDS_COUNT                 = 6;

static final int             COLLISION__X                 = 0;
static final int             COLLISION__Y                 = 1;

static final int             COLLISION__W                 = 2;
static final int             COLLISION__H                 = 3;

static final int             COLLISION__RESULT_SPRITEID   = 4;

static final int             COLLISION_COUNT              = 5;

/**
 * Distinct bits, so a draw callback policy can OR several of them together.
 */
public static final int      DRAW_CALLBACK_FRAME_PRE      = 1 << 0;                    // 1
public static final int      DRAW_CALLBACK_FRAME_POST     = 1 << 1;                    // 2
public static final int      DRAW_CALLBACK_LAYER_PRE      = 1 << 2;                    // 4
public static final int      DRAW_CALLBACK_LAYER_POST     = 1 << 3;                    // 8
public static final int      DRAW_CALLBACK_SPRITE_PRE     = 1 << 4;                    // 16
public static final int      DRAW_CALLBACK_SPRITE_POST    = 1 << 5;                    // 32

int                          m_characterID;
int                          m_archetypeID;
int                          m_animationID;

// ////////////////////////////////////////////////////
// server variables.
// ////////////////////////////////////////////////////

private int                  m_timerPoleInitial;
/**
 * Poles are the timer values where the current frame starts (initial) and ends (final) in the
 * direction of travel; when playing backwards, initial is the larger one.
 */
private int                  m_timerPoleFinal;
/**
 * Animation time, from 0 to m_durationTotal, moved by m_direction times elapsed.
 */
private int                  m_timer;
private int                  m_timedFrameIndex;
private int                  m_timedFrameCount;
/**
 * +1 for forward and -1 for backward; set by reset and negated by reverse.
 */
private int                  m_direction;
private boolean              m_loop;
private int                  m_durationTotal;

/**
 * Quantum on SG_ScalableDeviceImage's 1000-point scale; m_needToScale is false only at full size,
 * so traversal can skip the multiply.
 */
private int                  m_quantum;
private boolean              m_needToScale;

/**
 * Per-frame durations of the current animation, read from SG_Home; null until setAnimation, which
 * keeps isViable false.
 */
int[]                        m_durationsArray;

int                          m_positionX;
int                          m_positionY;
int                          m_transform;

/**
 * Bit set made of the DRAW_CALLBACK_* flags.
 */
int                          m_drawCallbackPolicy;

boolean                      m_collideOnlyWithCollisionRects;

// ////////////////////////////////////////////////////
// variables used during traversal.
// ////////////////////////////////////////////////////

static short[][]             spriteInfoArraySize1;
static {
    // One reused row; traversal writes each sprite's ID into it with zero offsets.
    spriteInfoArraySize1 = new short[ 1][ SPRITE_INFO_COUNT ];
}

static short[][] spriteInfoArraySize2 = new short[ 2 ][ SPRITE_INFO_COUNT ];

private static int[]         collisionArg;
/**
 * Drawing context for the current draw only; it is static, so every presenter shares it, and it is
 * cleared after each traversal.
 */
static Graphics             graphics;
/**
 * Output of bounds(), overwritten by each call on any presenter.
 */
public static int[] boundsResult = new int[BOUNDS_COUNT];

public SG_Presenter()
{
    this( 0, 0 );
}

public SG_Presenter( final int archetypeID, final int characterID )
{
    this.setArchetypeCharacter( archetypeID, characterID );
    
    // Full size, so traversal does no scaling until setScale picks a different quantum.
    m_quantum = SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
    m_needToScale = false;
}

// ////////////////////////////////////////////////////
// PUBLIC METHODS
// ////////////////////////////////////////////////////

public boolean isViable()
{
    // Also false until setAnimation has loaded a durations array.
    return ( SG_Home.isInitialized() ) && ( SG_Home.isLoadedArchetypeCharacter( m_archetypeID, m_characterID ) ) && ( m_durationsArray != null );
}

// ////////////////////////////////////////////////////
// PUBLIC SETTERS

// set the archetype and character.
public void setArchetypeCharacter( final int archetypeID, final int characterID )
{
    m_archetypeID = archetypeID;
    m_characterID = characterID;
}

public void setCharacter( final int characterID )
{
    m_characterID = characterID;
}

public void setPosition( final int positionX, final int positionY )
{
    m_positionX = positionX;
    m_positionY = positionY;
}

public void setDrawCallbackPolicy( final int drawCallbackPolicy )
{
    m_drawCallbackPolicy = drawCallbackPolicy;
}

public void setAnimation( final int animationID )
{
    // Keeps the current loop flag and transform, and restarts the animation.
    this.setAnimation( animationID, m_loop, m_transform );
}

public void setAnimation( final int animationID, final boolean loop )
{
    this.setAnimation( animationID, loop, m_transform );
}

public void setAnimation( final int animationID, final boolean loop, final int transform )
{
    m_animationID = animationID;
    // m_archetypeID must already be set; the table lookup throws if either ID is out of range.
    m_durationsArray = SG_Home.archetypeID__to__animationID__to__tframeID__to__duration[ m_archetypeID ][ m_animationID ];
    m_timedFrameCount = m_durationsArray.length;
    // Example: durations {100, 50, 200} give m_durationTotal 350.
    m_durationTotal = 0;
    for ( int i = 0; i < m_timedFrameCount; ++i )
        m_durationTotal += m_durationsArray[ i ];

    this.setLoop( loop );

    // reset needs the durations and the total computed above; it always restarts forward at frame
    // 0, whatever the previous direction was.
    this.reset( 1 );
    this.setTransform( transform );
}

public void setTransform( final int transform )
{
    sgDebugCheckViable();

    m_transform = transform;
}

// ////////////////////////////////////////////////////
// PUBLIC SERVER METHODS

// update.
public boolean update( final int elapsed )
{
    sgDebugCheckViable();

    // A finished non-looping animation or a zero step leaves all state untouched and returns
    // false.
    if ( ( !this.hasFinished() ) && ( elapsed != 0 ) )
    {
        // update.
        m_timer += ( m_direction * elapsed );
        
        // This loops because one large elapsed can cross several frame ends. Example with {100,
        // 50, 200}, going forward from 0: update(180) passes 100 into frame 1 (poles 100..150),
        // passes 150 into frame 2 (poles 150..350), and then stops.
        while ( true )
        {
            // single exit test for poles.
            if ( !( ( ( m_direction > 0 ) && ( m_timer >= m_timerPoleFinal ) ) || ( ( m_direction < 0 ) && ( m_timer <= m_timerPoleFinal ) ) ) )
                break;
    
            // either advance frame or restart.
            if ( m_timedFrameIndex == ( m_direction > 0 ? m_timedFrameCount - 1 : 0 ) )
            {
                // Wrapping keeps the overshoot: a timer of 380 with a total of 350 becomes 30, and
                // the loop then rechecks it against frame 0's poles.
                if ( m_loop )
                {
                    m_timer -= ( m_direction * m_durationTotal );
    
                    resetPoles( m_direction );
                    continue;
                }
    
                // finished.
                m_timer = ( m_direction > 0 ? m_durationTotal : 0 );
                // The timer was clamped to the end so that hasFinished sees it on the final pole;
                // true is returned only by the call that reaches the end.
                return true; // terminate this execution...
            }
    
            // advance frame.
            m_timedFrameIndex += m_direction;
    
            // The frame's end becomes the next frame's start, and the new end moves by the new
            // frame's duration in the direction of travel.
            m_timerPoleInitial = m_timerPoleFinal;
            m_timerPoleFinal += ( m_direction * m_durationsArray[ m_timedFrameIndex ] );
        }
    }

    return false;
}

// draw.
public void draw( Graphics optionalDrawingContext )
{
    sgDebugCheckViable();

    // Stored statically because traverseCurrentFrame reads it from there.
    graphics = optionalDrawingContext;

    traverseCurrentFrame( SG_Presenter.TRAVERSE_MODE_DRAW );

    graphics = null;
}

public void draw( Graphics optionalDrawingContext, int nx, int ny )
{
    // Shifts the position only for this draw and then restores it, so the stored position is
    // unchanged afterward.
    m_positionX += nx;
    m_positionY += ny;
    draw(optionalDrawingContext);
    m_positionX -= nx;
    m_positionY -= ny;
}

// ////////////////////////////////////////////////////
// UTILITY COMPUTATION METHODS

// bounds.
public void bounds()
{
    sgDebugCheckViable();

    // Seeds the minimum corner high and the maximum corner low so the first sprite sets both; with
    // no sprites the seeds stay, and W and H are computed from them.
    boundsResult[BOUNDS__X0] = Integer.MAX_VALUE;
    boundsResult[BOUNDS__Y0] = Integer.MAX_VALUE;

    boundsResult[BOUNDS__X1] = Integer.MIN_VALUE;
    boundsResult[BOUNDS__Y1] = Integer.MIN_VALUE;

    traverseCurrentFrame( SG_Presenter.TRAVERSE_MODE_BOUNDS );

    boundsResult[BOUNDS__W] = boundsResult[BOUNDS__X1] - boundsResult[BOUNDS__X0];
    boundsResult[BOUNDS__H] = boundsResult[BOUNDS__Y1] - boundsResult[BOUNDS__Y0];
}

// collide.
public int collide( int x, int y, int w, int h )
{
    sgDebugCheckViable();
    return -1;
}

// ////////////////////////////////////////////////////
// PUBLIC MUTATORS scalars

public void setLoop( final boolean loop )
{
    m_loop = loop;
}

// ////////////////////////////////////////////////////
// PUBLIC MUTATORS vectors

public void reset()
{
    sgDebugCheckViable();

    // Restarts in the current direction: frame 0 at time 0 going forward, or the last frame at
    // m_durationTotal going backward.
    this.reset( m_direction );
}

public void finish()
{
    sgDebugCheckViable();

    // Jumps to the far end, then reverse restores the direction with the poles swapped, so the
    // timer sits on the last frame's final pole. Example going forward with {100, 50, 200}: index
    // 2, poles 150..350, timer 350, which hasFinished reports as done when not looping.
    this.reset( -1 * m_direction );
    this.reverse();
}

public void reverse()
{
    // Time and frame stay put; swapping the poles means the frame now ends where it started, so
    // playback retraces from the current time.
    sgDebugCheckViable();

    // swap poles.
    int temp = m_timerPoleInitial;
    m_timerPoleInitial = m_timerPoleFinal;
    m_timerPoleFinal = temp;

    // reverse direction.
    m_direction = -m_direction;
}

public void setFrameIndex( final int frameIndexNew )
{
    sgDebugCheckViable();
    
    // Starts from the direction's first frame, sums the durations of the frames passed to reach
    // frameIndexNew, and lets update step there; it expects an index within the frames. Example
    // going forward with {100, 50, 200} and index 2: elapsed is 150, and update lands at frame 2's
    // start because the pole test uses >=.
    this.reset( m_direction );

    int elapsed = 0;
    int stateInitial = ( m_direction > 0 ? 0 : m_timedFrameCount - 1 );
    
    for ( int i = 0; i < ( m_direction * ( frameIndexNew - stateInitial ) ); ++i )
        elapsed += m_durationsArray[ m_direction * ( i - stateInitial ) ];

    update( elapsed );
}

// ////////////////////////////////////////////////////
// PUBLIC ACCESSORS

// loop
public boolean getLoop()
{
    return m_loop;
}

// finished.
public boolean hasFinished()
{
    sgDebugCheckViable();

    // True only when not looping, on the direction's last frame, and with the timer exactly on
    // that frame's final pole, as update and finish leave it.
    return ( ( !m_loop ) && ( m_timedFrameIndex == ( m_direction > 0 ? m_timedFrameCount - 1 : 0 ) ) && ( m_timer == m_timerPoleFinal ) );
}

// direction.
public boolean isForward()
{
    sgDebugCheckViable();

    return m_direction == 1;
}

// frame index
public int getFrameIndex()
{
    sgDebugCheckViable();

    return m_timedFrameIndex;
}

public int getFrameCount()
{
    sgDebugCheckViable();

    return m_timedFrameCount;
}

// durations.
public int getTimeTotalElapsed()
{
    sgDebugCheckViable();

    return m_timer;
}

public int getTimeTotalDuration()
{
    sgDebugCheckViable();

    return m_durationTotal;
}

public int getTimeFrameElapsed()
{
    sgDebugCheckViable();

    // Measured along the direction of travel, so it stays non-negative backwards: initial 350 and
    // timer 300 give 50.
    return m_direction * ( m_timer - m_timerPoleInitial );
}

public int getTimeFrameDuration()
{
    sgDebugCheckViable();

    return m_durationsArray[ m_timedFrameIndex ];
}

public void setScale(int scale)
{
    // The quantum is also passed to image drawing, which picks the copy scaled to that value.
    m_quantum = SG_Home.getScaleQuantumForCharacter(m_archetypeID, m_characterID, scale);
    m_needToScale = (m_quantum != SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX);
}

// ////////////////////////////////////////////////////
// checks
// ////////////////////////////////////////////////////

private void sgDebugCheckViable() {
}

// ////////////////////////////////////////////////////
// INTERNAL UTILITY METHODS FOR SERVER
// ////////////////////////////////////////////////////

private void traverseCurrentFrame( final int traverseMode )
{
    SG_Home.sgDebugCheckIsLoadedArchetypeCharacter( m_archetypeID, m_characterID );

    // Frame ID of the current timed frame; it also serves as the layer ID below.
    final int frameID = SG_Home.archetypeID__to__animationID__to__tframeID__to__frameID[ m_archetypeID ][ m_animationID ][ m_timedFrameIndex ];

    // layers: each frame has a single layer, addressed by the frame ID.
    for ( int olayerID = 0; olayerID >= 0; --olayerID )
    {
        // The loop body runs once, and layer offsets are zero.
        int layerID = frameID;

        // determine offset of layer.
        int layerX = 0;
        int layerY = 0;

        // sprites.
        for ( int pspriteID = SG_Home.archetypeID__to__layerID__to__pspriteCount[ m_archetypeID ][ layerID ] - 1; pspriteID >= 0; --pspriteID )
        {
            // Sprites are walked from last to first, so in draw mode the earlier-listed sprites
            // end up on top.
            short spriteIDBefore = SG_Home.archetypeID__to__layerID__to__pspriteID__to__spriteID[ m_archetypeID ][ layerID ][ pspriteID ];

            // Each sprite gets a single info row with zero offsets, so the inner loop runs once
            // per sprite.
            configureSpriteInfo( spriteInfoArraySize1[ 0 ], spriteIDBefore, (short) 0, (short) 0 );

            final short[][] spriteInfos = spriteInfoArraySize1;

            for ( int z = 0; z < spriteInfos.length; ++ z )
            {
                short spriteID = spriteInfos[ z ][ SPRITE_INFO__SPRITE_ID ];

                // calculate coordinates.
                final int pspriteLocationPackedInt = SG_Home.archetypeID__to__layerID__to__pspriteID__to__locationPackedInt[ m_archetypeID ][ layerID ][ pspriteID ];

                // The location packs x in the high 16 bits and y in the low 16, each made signed
                // by the short cast: 0xFFF60014 gives x -10 and y 20.
                int x = (short) ( pspriteLocationPackedInt >> 16 ) + layerX + spriteInfos[ z ][ SPRITE_INFO__OFFSET_X ];
                int y = (short) ( pspriteLocationPackedInt & 0xffff ) + layerY + spriteInfos[ z ][ SPRITE_INFO__OFFSET_Y ];
                
                int w = 0;
                int h = 0;
                
                int pspriteSizePackedInt = SG_Home.getPackedIntSize(spriteID);
                
                // The size packs an unsigned width in the high half and the height in the low
                // half.
                w = pspriteSizePackedInt >>> 16;
                h = pspriteSizePackedInt & 0xffff;

                // Flipping mirrors the whole rectangle around the origin, not just its corner: x 5
                // with w 10 covers 5..15 and becomes -15, covering -15..-5.
                if ( ( m_transform & SquareTransform.FLIP_X ) != 0 )
                {
                    x = -( x + w );
                }
                if ( ( m_transform & SquareTransform.FLIP_Y ) != 0 )
                {
                    y = -( y + h );
                }
                // Transpose runs after both flips and swaps the size too, matching
                // SquareTransform's order.
                if ( ( m_transform & SquareTransform.TRANSPOSE ) != 0 )
                {
                    int temp = x;
                    x = y;
                    y = temp;
                    temp = w;
                    w = h;
                    h = temp;
                }
                
                // Scales offsets and sizes relative to the presenter's origin, before the position
                // is added, so the position itself is not scaled; integer division truncates, so
                // quantum 500 turns x 15 into 7.
                if (m_needToScale)
                {
                    x = (m_quantum * x) / SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
                    y = (m_quantum * y) / SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
                    w = (m_quantum * w) / SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
                    h = (m_quantum * h) / SG_ScalableDeviceImage.SG_QUANTUM_SIZE_MAX;
                }
                
                x += m_positionX;
                y += m_positionY;

                // COLLIDE mode matches neither branch below, so in that mode sprites are visited
                // with no effect.
                if ( traverseMode == SG_Presenter.TRAVERSE_MODE_DRAW )
                {
                    if ( SG_Home.isImageSprite( spriteID ) )
                    {
                        // The sprite's own transform is applied first and the presenter's on top
                        // of it, through compose.
                        SG_ScalableDeviceImage im = SG_Home.imagesprite__to__getDeviceimage(spriteID, false);
                        int trans = SG_Home.imagespriteID__to__getTransform( spriteID );
                        im.drawTransform( graphics, x, y, SquareTransform.compose( m_transform, trans ), m_quantum );
                    }
                    else
                    {
                        // rect sprite IDs are numbered after the image sprite IDs.
                        final int colorIfFillOrNegative1IfCollision = SG_Home.rectspriteID__to__color[ spriteID - SG_Home.imagespriteCount ];
                        
                        // A color of -1 marks a rect that is not painted; any other value fills
                        // the transformed and scaled rectangle.
                        if ( colorIfFillOrNegative1IfCollision != -1 )
                        {
                            graphics.setColor(colorIfFillOrNegative1IfCollision);
                            graphics.fillRect(x, y, w, h);
                        }
                    }

                }
                else if ( traverseMode != SG_Presenter.TRAVERSE_MODE_COLLIDE )
                {
                    // iterate sprite bounds.
                    boundsResult[BOUNDS__X0] = ( x < boundsResult[BOUNDS__X0] ? x : boundsResult[BOUNDS__X0] );
                    // Widens the box to include this sprite's right and bottom edges.
                    boundsResult[BOUNDS__X1] = ( x + w < boundsResult[BOUNDS__X1] ? boundsResult[BOUNDS__X1] : x + w );
                    boundsResult[BOUNDS__Y0] = ( y < boundsResult[BOUNDS__Y0] ? y : boundsResult[BOUNDS__Y0] );
                    boundsResult[BOUNDS__Y1] = ( y + h < boundsResult[BOUNDS__Y1] ? boundsResult[BOUNDS__Y1] : y + h );
                }

            }

        }
    }
}

// set all vars internal to a direction.
private void reset( final int direction )
{
    // reset poles.
    resetPoles( direction );

    // The timer starts on the initial pole: 0 going forward, m_durationTotal going backward.
    m_timer = m_timerPoleInitial;
    m_direction = direction;
}

// reset poles so the direction is set correctly.
private void resetPoles( final int direction )
{
    // Any direction other than 1 is treated as backward, e.g. {100, 50, 200} gives index 2 with
    // poles 350..150. Both branches read the durations array, so an animation needs at least one
    // frame.
    if ( direction == 1 )
    {
        m_timedFrameIndex = 0;
        m_timerPoleInitial = 0;
        m_timerPoleFinal = m_durationsArray[ 0 ];
    }
    else
    {
        m_timedFrameIndex = m_timedFrameCount - 1;
        m_timerPoleInitial = m_durationTotal;
        m_timerPoleFinal = m_durationTotal - m_durationsArray[ m_timedFrameCount - 1 ];
    }
}

// add this to utils
private static int binarySearch( short[] numbers, int value )
{
    // OPTIMIZATION: store last index (to do single shot double check -- actually this should just be done for collision
    // detection)
    // note: the guarantee here is that the array is sorted.
    int l = 0;
    int r = numbers.length - 1;

    while ( l <= r )
    {
        int i = ( l + r ) >> 1;
        if ( numbers[ i ] == value )
            return i;
        if ( value < numbers[ i ] )
            r = i - 1;
        else if ( value > numbers[ i ] )
            l = i + 1;
    }

    return -1;
}

private static void configureSpriteInfo( final short[] spriteDrawInfo, final short spriteID, final short offsetX, final short offsetY )
{
    spriteDrawInfo[ SPRITE_INFO__SPRITE_ID ] = spriteID;
    spriteDrawInfo[ SPRITE_INFO__OFFSET_X ] = offsetX;
    spriteDrawInfo[ SPRITE_INFO__OFFSET_Y ] = offsetY;
}

}
