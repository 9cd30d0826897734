package com.nordanix.android.thawk11;

import glu.me2android.io.Connector;
import glu.me2android.io.HttpConnection;
import glu.me2android.lcdui.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class GluMRC {
    public static final int MRC_LICENSE_ACCESS_WITH_ERROR = 2;
    int response = 0;
    String message;
    
    public String serverURL; // Server Retrieval for Request
    public static final int MRC_LICENSE_NETWORK_ERROR = -1;
    public static final int MRC_LICENSE_VALID = 0;
    public static final int MRC_LICENSE_EXPIRED = 1;
    /**
     *  Indicates whether the last MRC check failed.
     */
    public static boolean lastMrcCheckFailed = false;
    /**
     *  The number of launches since the last check with the server.
     */
    public static int numLaunches = 0;
    /**
     *  Indicates whether the app has been launched before.
     */
    public static boolean firstLaunch = false;
    /**
     *  The number of times the game will run without a successful MRC check before letting the user know he must fix
     *  the issue before proceeding.
     */
    public static int graceRuns = 1;
    
    public int m_gameID;
    public byte m_carrierID;
    public String x_sor_subno;
    public String version; 
    
    final public int BACKGROUNDCOLOR = 0x000000;
    final public int FOREGROUNDCOLOR = 0xffffff;

    int width,height;
    
    int numLaunchesPerCheck = 10;
    
    public static int numGraceLaunches = 0;
    
    public GluMRC (String url, int gameID, byte carrierID, String x_sor_subno, String version) {
        super();
        this.serverURL = url;
        this.m_gameID = gameID;
        this.m_carrierID = carrierID;
        this.x_sor_subno = x_sor_subno;
        this.version = version;
        this.message = "";
        this.numLaunchesPerCheck = 1;
        this.graceRuns = 1;
    }
    
    /**
     * Check the license based on new number of times mechanic.
     * 
     * @return either MRC_LICENSE_VALID, MRC_LICENSE_EXPIRED, MRC_LICENSE_NETWORK_ERROR or MRC_LICENSE_ACCESS_WITH_ERROR.
     */
    public int validateLicense() {
        if (version.equals("128"))
            displayMessage("Validating Demo...");
        else
            displayMessage("Validating License...");

        // Load the last time result of the MRC check.
        loadMRCHistory();
        
        
        // Only validate if the configured max number of launches was reached or if
        // the last launch did not pass the MRC check.
        boolean verifyWithServer = false;
        response = MRC_LICENSE_VALID;
        // numLaunchesPerCheck is 1 after construction, and a passing check stores numLaunches = 1,
        // so in practice every launch asks the server.
        if (lastMrcCheckFailed || firstLaunch || numLaunches >= numLaunchesPerCheck)
            verifyWithServer = true;
        if (verifyWithServer) {
            response = validateLicenseWithServer();
            switch (response) {
                case MRC_LICENSE_NETWORK_ERROR:
                    //Network error. Check it.
                	lastMrcCheckFailed = true;
                	if (!Control.namedBooleans[2]) {
                		numGraceLaunches++;
                		// The counter is persisted and is not reset here. With graceRuns at 1, the
                		// first network failure still plays as valid and the second returns the
                		// network error.
                		if (numGraceLaunches <= GluMRC.graceRuns) {
                			//The user can still play while within the grace runs
                			response = MRC_LICENSE_VALID;
                		}
                		lastMrcCheckFailed = true;
                	}
                    break;
                    
                case MRC_LICENSE_VALID:
                    // The MRC check passed
                    lastMrcCheckFailed = false;
                    numLaunches = 1;
                    break;
                    
                case MRC_LICENSE_EXPIRED:
                    // The app has expired; force a server check on the next launch
                    numLaunches = numLaunchesPerCheck + 1;
                    break;
                    
                default:
                	// For any other result, such as access with error, the value is returned as
                	// is. The exception is when Control.namedBooleans[2] is set, where it is
                	// reported as a network error and retried next launch.
                	if (!Control.namedBooleans[2]) {
                		// The MRC check failed for all other reasons interpreted as final error after retry
                		lastMrcCheckFailed = false;
                		numLaunches = 1;
                	} else {
                		lastMrcCheckFailed = true;
                		response = MRC_LICENSE_NETWORK_ERROR;
                	}
                	break;
            }
        } else {
            // This is only counted on launches that skip the server, and it is saved below.
            numLaunches++; // One launch closer to the next MRC check.
        } // if (verifyWithServer)
        
        // Save the last played launch to be used the next time.
        saveMRCHistory();
        
        // Return our result.
        return response;
    }

    public int validateLicenseWithServer() {
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        int tryCount = 0;
        String liveOnly = "";
        if (Control.namedBooleans[2] && Control.namedBooleans[1])
            liveOnly = "type=demo&";
        String blackberryURL = "";
        try {
            while (true) {
                try {
                    // serverURL must already end with the query separator, because the optional
                    // "type=demo&" part or "uid=" is appended directly to it.
                    httpConnection = Connector.open(serverURL + liveOnly + "uid=" + x_sor_subno + "&cid="
                            + m_carrierID + "&gid=" + m_gameID + "&ver="
                            + version + blackberryURL);
                    httpConnection.setRequestMethod(HttpConnection.GET);
                    httpConnection.setRequestProperty("User-Agent",
                            "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                    httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConnection.setRequestProperty("Connection", "close");
                    if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                        // Non-200 replies and exceptions share one counter, so at most three
                        // requests are made before giving up.
                        if (++tryCount > 2)
                            return MRC_LICENSE_NETWORK_ERROR;
                    }            
                    else {
                        inputStream = httpConnection.openInputStream();
                        // 6 is the maximum message length from the server; e.g. code# 6001, 6002
                        byte[] buffer = new byte[6]; 
                        inputStream.read(buffer);
                        switch (buffer[0]) {
                            case '0':
                                return MRC_LICENSE_VALID;
                            case '1':
                                return MRC_LICENSE_EXPIRED;
                            case '2':
                                return MRC_LICENSE_ACCESS_WITH_ERROR;
                            case '3':
                                // The characters at positions 2 to 5 hold the code; a reply whose
                                // last four bytes are "6001" gives 6001 and maps to access with
                                // error.
                                int code = Integer.parseInt(new String(buffer, 2, buffer.length - 2));
                                switch (code) {
                                    case 6001:
                                    case 6002:
                                        return MRC_LICENSE_ACCESS_WITH_ERROR;
                                }
                                // If any error occurs or any errors are received, we will
                                // automatically fall back to retry.
                                break; //fall through to retry
                        } // switch(buffer[0])
                        if (++tryCount > 2)
                            return MRC_LICENSE_ACCESS_WITH_ERROR;
                        // This changes the field itself, so later requests, and later checks on
                        // this object, send "2.0" instead of the version passed in.
                        version = "2.0"; // retry with version 2.0
                    } // !200 response
                } catch (Exception ex) {
                    if (++tryCount > 2)
                        return MRC_LICENSE_NETWORK_ERROR;
                } finally {
                    // cleanup HttpConnection and InputStream objects
                    if (httpConnection != null)
                        httpConnection.close();
                    if (inputStream != null)
                        inputStream.close();
                }
            } // while(true)
        } catch (Exception ex) {
            // Reached only when something outside the inner catch throws, such as a close() in the
            // finally block.
            return MRC_LICENSE_ACCESS_WITH_ERROR;
        }
    }
    
    public void displayMessage(String msg) {
        message = msg;
    }

    public void showNotify() {
    }
    public void paint(Graphics g) {
        // clear the screen
        g.setColor(BACKGROUNDCOLOR);
        // width and height stay 0 until sizeChanged is called, so nothing is cleared or centred
        // before then.
        g.fillRect(0, 0, width, height);

        // draw the message
        g.setColor(FOREGROUNDCOLOR);
        // With BASELINE | HCENTER, the text is centred horizontally on the midpoint, and its
        // baseline sits at half the height.
        g.drawString(message, width >> 1, height >> 1, Graphics.BASELINE | Graphics.HCENTER);
        
    }
    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }
    
    
    
    /**
     *  Loads the MRC check history from local storage.
     *  Should be called prior to a validation check.  
     */
    public static void loadMRCHistory() {
        try {
            
            firstLaunch = false;
            
            if (GluRMS.hasSavedData(4)) {
                ByteArrayInputStream bais = new ByteArrayInputStream(GluRMS.getData(4, 1));
                DataInputStream inData = new DataInputStream(bais);
                // The record is three ints in this order, 12 bytes in all, and must match the
                // order written in saveMRCHistory.
                lastMrcCheckFailed = inData.readInt() != 0;
                numLaunches = inData.readInt();
                numGraceLaunches = inData.readInt();
                inData.close();
                bais.close();
            } else {
                lastMrcCheckFailed = false;
                numLaunches = 0;
                firstLaunch = true;
                numGraceLaunches = 0;
            }
        } catch (Exception e) {    	    
        }
    }
    
    /**
     *  Saves the MRC check history to local storage.
     *  Should be called after a validation check.  
     */
    public static void saveMRCHistory() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outData = new DataOutputStream(baos);
            // A DataOutputStream over a ByteArrayOutputStream writes straight through, so
            // toByteArray sees all three ints without a flush.
            outData.writeInt(lastMrcCheckFailed ? 1 : 0);
            outData.writeInt(numLaunches);
            outData.writeInt(numGraceLaunches);        
            byte[] toStorage = baos.toByteArray();
            baos.close();
            GluRMS.putData(4, 1, toStorage);
        } catch (Exception e) {
        }
    }
}
