/*
 * Hook points around frame, layer and sprite drawing that take the traversal mode, the presenter
 * and the IDs. Every Pre method returns false and every Post method does nothing, so as shown they
 * have no effect on drawing.
 */
package com.nordanix.android.thawk11;

public class SG_Special
{
    public static boolean drawSpecialFramePre( int traverseMode, SG_Presenter sgPresenter, int frameID )
    {
        return false;
    }

    public static void drawSpecialFramePost( int traverseMode, SG_Presenter sgPresenter, int frameID )
    {
    }

    public static boolean drawSpecialLayerPre( int traverseMode, SG_Presenter sgPresenter, int frameID, int layerID )
    {
        return false;
    }

    public static void drawSpecialLayerPost( int traverseMode, SG_Presenter sgPresenter, int frameID, int layerID )
    {
    }

    public static boolean drawSpecialSpritePre( int traverseMode, SG_Presenter sgPresenter, int frameID, int layerID, int spriteID, int x, int y )
    {
        return false;
    }

    public static void drawSpecialSpritePost( int traverseMode, SG_Presenter sgPresenter, int frameID, int layerID, int spriteID, int x, int y )
    {

    }

}
