/*
 * Stores save data as one byte array per store id in GameLet's preference storage, under the name
 * Control.ANDROID_RMS_STORE_NAMES gives that id. Record ids are accepted but unused, so every
 * record of a store shares one array.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;

public class GluRMS
{
    public static final int MAX_SIZE_RECORD_STORE = 5055;                          // Record size max limit
    public static final int MAX_NUM_RECORD_STORE = 5;                              // number of Record stores
    
    private static int[] storeSizes = { 0, 0, 0, 0, 0 };                     // cumulative size for each store
    
    private static String rsFileName(int storeId)
    {
        // storeId must index into the names array.
        return Control.ANDROID_RMS_STORE_NAMES[storeId];
    }
    
    public static void deleteRecordStore(int storeId)
    {
    }
    
    public static boolean hasSavedData(int storeId)
    {
        // True when the store's key yields a non-null array; the record id 1 has no effect.
        return getData(storeId, 1) != null;
    }
    
    public static byte[] getData(int storeId, int recordId)
    {
        byte[] data = null;
        
        data = GameLet.prefs_getByteArray(rsFileName(storeId));
        
        return data;
    }
    
    public static boolean putData(int storeId, int recordId, byte[] data)
    {
        GameLet.prefs_putByteArray(rsFileName(storeId), data);
        
        // Reports success without checking the preference call.
        return true;
    }
    
    private static int computeTotalStoreSize()
    {
        int total = 0;
        for (int store = 0; store < GluRMS.MAX_NUM_RECORD_STORE; store++)
        {
            total += storeSizes[store];
        }
        return total;
    }
    
    private static void _print(String action, int storeId)
    {
    }
    
    private static void _print(String action, int storeId, int recordId)
    {
    }
    
    private static void _fail(String message, int storeId)
    {
        // Throws an unchecked exception carrying the message and the store id.
        throw new RuntimeException("GluRMS:  " + message + " [" + storeId + "]");
    }
    
    private static void _exception(Exception x, String action, int storeId, int recordId)
    {
    }
}
