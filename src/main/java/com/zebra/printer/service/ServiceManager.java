/*
 * Holds printer state (model, code page, speed, density) and turns request codes into writes on a
 * ConnectivityManager. It builds a PrinterHandler, on the given looper or on the current thread's
 * looper, and hands it to that ConnectivityManager. Each executeCommand sets the handler's pending
 * process before writing, so the handler's dispatchMessage can match the reply, and a new request
 * replaces whatever was pending. The model that the handler reads back feeds setPrinterModel,
 * which getMaxWidth depends on.
 */
package com.zebra.printer.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.printer.connectivity.ConnectivityManager;
import com.zebra.printer.utility.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ServiceManager {
	public static final String TAG = "ServiceManager";
	
	public static final boolean D = false;
	
	/**
	 * Values stored in mPrinterModel once a model reply contains one of the names below.
	 */
	static final int MODEL_EM220II = 2202;
	static final int MODEL_EM_220 = 220;
	static final int MODEL_SPP_R200= 200;
	static final int MODEL_SPP_R300 = 300;
	static final int MODEL_SPP_R400 = 400;
	
	static final int MAX_WIDTH_400DOT = 400;
	static final int MAX_WIDTH_2INCH = 384;
	static final int MAX_WIDTH_3INCH = 512;
	static final int MAX_WIDTH_3INCH_203 = 576;
	static final int MAX_WIDTH_4INCH = 832;
	
	/**
	 * Substrings searched for in the model reply text.
	 */
	private static final String EM220II = "EM220II";
	private static final String EM_220 = "EM 220";
	private static final String SPP_R200 = "SPP-R200";
	private static final String SPP_R300 = "SPP-R300";
	private static final String SPP_R400 = "SPP-R400";
	
	private Context mContext;
	
	private Handler mUiHandler;
	
	private ConnectivityManager mConnectivityManager;
	
	private PrinterHandler mPrinterHandler;
	
	/**
	 * 0 until setPrinterModel matches a name.
	 */
	private int mPrinterModel;
	
	private int mPrintSpeed;
    
	private int mPrintDensity;
	
	/**
	 * -1 until set, and set back to -1 on disconnect.
	 */
	private int mCodePage = -1;
    
    public ServiceManager(Context context, Handler uiHandler, Looper looper) {
    	mContext = context;
    	
    	mUiHandler = uiHandler;
    	
    	// With a null looper, the handler runs on the looper of the constructing thread.
    	if (looper == null) {
    		mPrinterHandler = new PrinterHandler(this, mUiHandler);
    	} else {
    		mPrinterHandler = new PrinterHandler(this, mUiHandler, looper);
    	}
    	
    	mConnectivityManager = new ConnectivityManager(mContext, mPrinterHandler);
    }
    
    /*------------------------------------------------------------------------*
     * #Connect & disconnect
     *------------------------------------------------------------------------*/
    public void connect(String address) {
    	mConnectivityManager.connect(address);
    }
    
    public void connect(String ipAddress, int port, int timeout) {
    	mConnectivityManager.connect(ipAddress, port, timeout);
    }
    
    public void connect() {
    	mConnectivityManager.connect();
    }
    
    public void disconnect() {
    	// The code page and the handler's pending process, status and buffers are reset before the
    	// link is closed.
    	mCodePage = -1;
    	
    	mPrinterHandler.initialize();
    	
    	mConnectivityManager.disconnect();
    }
    
    public void findBluetoothPrinters() {
    	mConnectivityManager.findBluetoothPrinters();
    }
    
    /*------------------------------------------------------------------------*
     * #Setter & Getter
     *------------------------------------------------------------------------*/
    public int getPrinterModel() {
    	return mPrinterModel;
    }
    
    void setPrinterModel(String printerModel) {
    	// The first name found wins; text that contains none of the names keeps the previous
    	// model.
    	if (printerModel.indexOf(SPP_R200) >= 0) {
    		mPrinterModel = MODEL_SPP_R200;
    	} else if (printerModel.indexOf(SPP_R300) >= 0) {
    		mPrinterModel = MODEL_SPP_R300;
    	} else if (printerModel.indexOf(SPP_R400) >= 0) {
    		mPrinterModel = MODEL_SPP_R400;
    	} else if (printerModel.indexOf(EM220II) >= 0) {
    		mPrinterModel = MODEL_EM220II;
    	} else if (printerModel.indexOf(EM_220) >= 0) {
    		mPrinterModel = MODEL_EM_220;
    	}
    }
    
    public void clearMsrData() {
    	mPrinterHandler.clearMsrData();
    }
    
    public int getMaxWidth() {
    	// Models not listed below, including 0 before detection and MODEL_EM220II, get
    	// MAX_WIDTH_2INCH (384). For example, MODEL_SPP_R300 yields 576.
    	int maxWidth = MAX_WIDTH_2INCH;
    	
    	switch (mPrinterModel) {
			case MODEL_SPP_R300:
				maxWidth = MAX_WIDTH_3INCH_203;
				
				break;
			case MODEL_SPP_R400:
				maxWidth = MAX_WIDTH_4INCH;
				
				break;
			case MODEL_EM_220:
			case MODEL_SPP_R200:
			default:
				
				break;
		}
    	
    	return maxWidth;
    }
    
    public int getCodePage() {
    	return mCodePage;
    }
    
    public void setCodePage(int codePage) {
    	mCodePage = codePage;
    }
    
    int getPrintSpeed() {
    	return mPrintSpeed;
    }
    
    void setPrintSpeed(int printSpeed) {
    	mPrintSpeed = printSpeed;
    }
    
    int getPrintDensity() {
    	return mPrintDensity;
    }
    
    void setPrintDensity(int printDensity) {
    	mPrintDensity = printDensity;
    }
    
    public void executeCommand(byte[] out, boolean continueFlag) {
    	if (null != out) {
    		// Writing INITIALIZATION clears any pending process first. With continueFlag, the
    		// manufacturer query follows under process 1, and the handler turns its reply into
    		// what 8 for the UI.
    		if (Arrays.equals(out, Command.INITIALIZATION)) {
    			mPrinterHandler.setCurrentProcess(0);
    		}
    		
    		mConnectivityManager.write(out);
    		
        	if (continueFlag) {
        		mPrinterHandler.setCurrentProcess(1);
        		
        		mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
        	}
    	}
    }
    
    public void executeCommand(int commandType, byte[] out) {
    	// The bytes are written as given under the matching process code. Codes 19 and 20 also
    	// follow with the manufacturer query, and unknown codes write nothing.
    	switch (commandType) {
    		case 22:
    			mPrinterHandler.setCurrentProcess(22);
        		
        		mConnectivityManager.write(out);
    			
    			break;
    		case 9:
    			mPrinterHandler.setCurrentProcess(9);
    			
    			mConnectivityManager.write(out);
    			
    			break;
    		case 19:
    			mPrinterHandler.setCurrentProcess(19);
    			
    			mConnectivityManager.write(out);
    			
    			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
    			
    			break;
    		case 20:
    			mPrinterHandler.setCurrentProcess(20);
    			
    			mConnectivityManager.write(out);
    			
    			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
    			
    			break;
    		case 21:
    			// out is a file name relative to the app's external files directory. If the file
    			// can't be opened or read, nothing is written and the pending process is
    			// unchanged. The file is closed once it has been read.
    			File binFile = new File(mContext.getExternalFilesDir(null), new String(out));
    			
    			InputStream inputStream = null;
    			
    			try {
					inputStream = new FileInputStream(binFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				}
    			
    			int len = 0;
    			
    			try {
    				// available() is taken as the file length, and the whole file is read with one
    				// read call.
    				len = inputStream.available();
    			} catch (IOException e) {
					e.printStackTrace();
					try {
						inputStream.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
					break;
				}
    			
    			byte[] data = new byte[len];
                
    			try {
					inputStream.read(data);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
    			
    			// Process 21 is set only after a successful read, so a failed read leaves any
    			// earlier pending process in place.
    			mPrinterHandler.setCurrentProcess(21);
    			
    			mConnectivityManager.write(data);
    			
    			break;
			default:
				
				break;
    	}
    }
    
    public void executeCommand(int commandType, int type) {
    	// type is used only by code 5 (to pick which ID to request) and code 27 (as the handler's
    	// param); unknown codes write nothing.
    	switch (commandType) {
    		case 3:
    			mPrinterHandler.setCurrentProcess(3);
        		
        		mConnectivityManager.write(Command.REAL_TIME_OFF_LINE_STATUS);
    			
    			break;
    		case 4:
    			mPrinterHandler.setCurrentProcess(4);
        		
        		mConnectivityManager.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
    			
    			break;
    		case 25:
    			mPrinterHandler.setCurrentProcess(25);
    			
    			mConnectivityManager.write(Command.BATTERY_STATUS);
    			
    			break;
    		case 24:
    			mPrinterHandler.setCurrentProcess(24);
    			
    			mConnectivityManager.write(Command.MSR_SETTING_VALUE);
    			
    			break;
    		case 18:
    			mPrinterHandler.setCurrentProcess(18);
    			
    			mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
    			
    			break;
    		case 5:
    			// unknown types send a zero-filled request
    			byte[] printerID = new byte[Command.PRINTER_ID_MODEL_ID.length];
    			
    			switch (type) {
    				case 1:
    					printerID = Command.PRINTER_ID_MODEL_ID;
    					
    					break;
    				case 2:
    					printerID = Command.PRINTER_ID_TYPE_ID;
    					
    					break;
    				case 3:
    					printerID = Command.PRINTER_ID_FEATURE_ID;
    					
    					break;
    				case 65:
    					printerID = Command.PRINTER_ID_FIRMWARE_VERSION;
    					
    					break;
    				case 66:
    					printerID = Command.PRINTER_ID_MANUFACTURER;
    					
    					break;
    				case 67:
    					printerID = Command.PRINTER_ID_PRINTER_MODEL;
    					
    					break;
    				case 69:
    					printerID = Command.PRINTER_ID_CODE_PAGE;
    					
    					break;
    			}
    			
    			// A fresh array holding a copy of the chosen request is written, not the Command
    			// constant itself.
    			ByteBuffer byteBuffer = ByteBuffer.allocate(printerID.length);
    			
    			byteBuffer.put(printerID);
    			
    			mPrinterHandler.setCurrentProcess(5);
        		
        		mConnectivityManager.write(byteBuffer.array());
    			
    			break;
    		case 27:
    			// The param must be stored before the reply arrives, because the handler's case 27
    			// reads it to pick the enable or disable command.
    			mPrinterHandler.setParam(type);
    			
    			mPrinterHandler.setCurrentProcess(27);
    			
    			mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
    			
    			break;
    		case 26:
    			mPrinterHandler.setCurrentProcess(26);
    			
    			mConnectivityManager.write(Command.MSR_ENCRYPTION_STATUS);
    			
    			break;
			default:
				
				break;
    	}
    }
    
}
