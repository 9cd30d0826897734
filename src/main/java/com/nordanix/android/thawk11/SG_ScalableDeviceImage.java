package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class SG_ScalableDeviceImage
{
    /**
     * "Quantum" scale values are expressed on a 1000-point scale: 800 = 80%,
     * 123 = 12.3%, etc
     */
    public static final int SG_QUANTUM_SIZE_MAX = 1000;

    // "leader" device image serves as template to create all quantum-scaled images
    private DeviceImage[] m_deviceImages;
    /**
     * Parallel to m_deviceImages. Index 0 is always the full-size leader at 1000, and size and
     * loaded-state queries read only the leader.
     */
    private int[] m_quantumValues;
    
    public SG_ScalableDeviceImage()
    {
        this(null);
    }
    
    /**
     * Create scalable image with the indicated quantum scale factors in addition
     * to the quantum value 1000 (original size)
     * 
     * @param quantumValues Additional scale factors for which one will get 
     * different scaled versions.
     * 
     */
    public SG_ScalableDeviceImage(int[] quantumValues)
    {
        // quantumValues {500, 750} gives scales {1000, 500, 750}; null gives the leader alone.
        int numQuantum = 1;
        
        if (quantumValues != null)
        {
            numQuantum += quantumValues.length;
        }
        
        m_deviceImages = new DeviceImage[numQuantum];
        m_quantumValues = new int[numQuantum];        
        
        for (int quantum = 0; quantum < m_deviceImages.length; quantum++)
        {
            m_deviceImages[quantum] = new DeviceImage();
            
            if (0 == quantum)
            {
                m_quantumValues[quantum] = SG_QUANTUM_SIZE_MAX;
            }
            else
            {
                m_quantumValues[quantum] = quantumValues[quantum - 1];
            }            
        }
    }
    
    /**
     * Add additional images of scaled copies to the SG_ScalableDeviceImage
     * 
     * @param newQuantumValues The additional scale values that should be 
     * added to the SG_SDI.  The ones that are already in there won't get 
     * added again.
     * 
     */
    public void addScaledFactors(int[] newQuantumValues)
    {
        // newQuantumValues must be non-null. Each value is checked only against scales already
        // held, not against earlier entries of the same array. Existing images are kept; new ones
        // start empty and need loadTransform.
        int[] quantumsToAdd = new int[newQuantumValues.length];
        int quantumsToAddSize = 0;
        
        // Filter out the ones that we already have so we don't get duplicates
        for (int i = 0; i < newQuantumValues.length; i++)
        {
            int newQuantumValue = newQuantumValues[i];
            
            if (-1 == getQuantumIndex(newQuantumValue))
            {
                quantumsToAdd[quantumsToAddSize++] = newQuantumValue;
            }
        }
        
        // After, we only add ones that we don't already have
        if (quantumsToAddSize != 0)
        {
            int[] newQuantumValues2 = new int[m_quantumValues.length + quantumsToAddSize];
            DeviceImage[] newDeviceImages = new DeviceImage[m_quantumValues.length + quantumsToAddSize];
            
            System.arraycopy(m_quantumValues, 0, newQuantumValues2, 0, m_quantumValues.length);
            System.arraycopy(quantumsToAdd, 0, newQuantumValues2, m_quantumValues.length, quantumsToAddSize);
            System.arraycopy(m_deviceImages, 0, newDeviceImages, 0, m_deviceImages.length);
            
            for (int i = 0; i < quantumsToAddSize; i++)
            {
                newDeviceImages[m_deviceImages.length + i] = new DeviceImage();
            }
            
            m_quantumValues = newQuantumValues2;
            m_deviceImages = newDeviceImages;        
        }
    }

    public boolean loadTransformRequiresRawBytes(int transform)
    {
        debugCheckLeaderNonNull();
        return m_deviceImages[0].loadTransformRequiresRawBytes(transform);
    }
    
    public void loadTransform(byte[] imageData, int transform)
    {
        // Scaled copies are built whenever more than the leader exists.
        loadTransform(imageData, transform, m_deviceImages.length > 1);
    }
    
    public void loadTransform(byte[] imageData, int transform, boolean andScaledCopies)
    {
        debugCheckLeaderNonNull();
        
        if (andScaledCopies)
        {
            // imageData is original
            for (int quantum = 0; quantum < m_deviceImages.length; quantum++)
            {
                final DeviceImage deviceImageThisQuantum = m_deviceImages[quantum];
                byte[] imageDataThisQuantum = null;
                // Only images that ask for raw bytes get data; the others receive null.
                if (deviceImageThisQuantum.loadTransformRequiresRawBytes(transform))  {
                    if (0 == quantum)
                    {
                        imageDataThisQuantum = imageData;
                    }
                    else
                    {
                        // Each copy is scaled from the original data by quantum / 1000, e.g. 500
                        // for half size.
                        imageDataThisQuantum = PNGUtil.createScaledDownCopy(imageData, m_quantumValues[quantum], SG_QUANTUM_SIZE_MAX);
                    }
                }
                deviceImageThisQuantum.loadTransform(imageDataThisQuantum, transform);
            }         
        }
        else {
            // imageData is already in correct quantization
            m_deviceImages[0].loadTransform(imageData, transform);
        }
    }
    
    public void dumpTransform(int transform)
    {
        debugCheckLeaderNonNull();
        for (int quantum = 0; quantum < m_deviceImages.length; quantum++)
        {
            m_deviceImages[quantum].dumpTransform(transform);
            
        }        
    }
    
    public boolean isTransformLoaded(int transform)
    {
        debugCheckLeaderNonNull();
        
        return m_deviceImages[0].isTransformLoaded(transform);
    }
        
    public boolean isAnyTransformLoaded()
    {
        debugCheckLeaderNonNull();
        
        return m_deviceImages[0].isAnyTransformLoaded();
    }
        
    public int getWidth()
    {
        debugCheckLeaderNonNull();
        
        return m_deviceImages[0].getWidth();
    }
        
    public int getHeight()
    {
        debugCheckLeaderNonNull();
        
        return m_deviceImages[0].getHeight();
    }
        
    public void drawTransform(Graphics g, int x, int y, int transform)
    {
        // Always draws the full-size leader.
        m_deviceImages[0].drawTransform(g, x, y, transform);
    }
    public void drawTransform(Graphics g, int x, int y, int transform, int quantumValue)
    {
        // quantumValue must be a registered scale; otherwise the index is -1 and the access throws
        // ArrayIndexOutOfBoundsException.
        int quantumIndex = getQuantumIndex(quantumValue);
        
        // XXX Log if quantumValue was not found
        
        m_deviceImages[quantumIndex].drawTransform(g, x, y, transform);
    }
    
    private int getQuantumIndex(int quantumValue)
    {
        // The first match wins.
        for (int quantum = 0; quantum < m_deviceImages.length; quantum++)
        {
            if (m_quantumValues[quantum] == quantumValue)
            {
                return quantum;
            }
        }
        return -1; // XXX Throw an exception
    }
    
    private void debugCheckLeaderNonNull() {
    }
}
