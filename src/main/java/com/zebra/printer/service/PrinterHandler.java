/*
 * Handles messages posted to this handler, which ServiceManager passes to its ConnectivityManager,
 * and turns printer replies into messages for the UI handler. A what 2 read is checked first for a
 * 4-byte automatic status frame, whose changes reach the UI as a bit mask, then handed to
 * MsrManager as card data, and otherwise passed to dispatchMessage. dispatchMessage reads the
 * reply according to mCurrentProcess, the request code ServiceManager sets before each write, and
 * sets it back to 0 once a matching reply arrives. Some replies start the next request themselves:
 * after the model query, MODEL_EM220II goes through processes 28 to 31 before the UI hears
 * success, and process 3 leads to process 4.
 */
package com.zebra.printer.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zebra.printer.property.MsrManager;
import com.zebra.printer.utility.Command;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterHandler extends Handler {
	private static final boolean D = false;
	
    private static final String TAG = "PrinterHandler";
    
    /**
     * Reference status frame that mAutoStatusBack starts from and is reset to, so a first frame
     * equal to it after connecting raises no UI message.
     */
    private final byte[] NORMAL_STATUS = new byte[] { (byte)0x10, 0x00, 0x00, (byte)0x0f };
    
    private ServiceManager mServiceManager;

    private Handler mUiHandler;

    /**
     * Status bits gathered across the two-step status query (process 3, then 4), sent to the UI
     * and cleared when process 4 completes, and also cleared by initialize.
     */
    private int mStatus;
    
    /**
     * Code of the request waiting for a reply, with 0 for none. ServiceManager sets it before
     * writing, and dispatchMessage changes it when a reply matches or a chained request is sent.
     */
    private int mCurrentProcess;
    
    /**
     * Set by ServiceManager just before process 27; the value 1 selects the enable variant of the
     * function3 command.
     */
    private int mParam;
    
    /**
     * Last status frame seen; a new array replaces it only when a frame differs from it.
     */
    private byte[] mAutoStatusBack;
    
    private MsrManager mMsrManager;
    
    /**
     * Gathers the process 18 reply across several reads, up to 1024 bytes.
     */
    private ByteBuffer mResponseBuffer;
    
    /**
     * The Handler constructor without a looper binds to the looper of the thread that builds this
     * object.
     */
    public PrinterHandler(ServiceManager serviceManager, Handler uiHandler) {
    	mAutoStatusBack = new byte[NORMAL_STATUS.length];
    	
    	mServiceManager = serviceManager;
    	
    	mUiHandler = uiHandler;
    	
    	mCurrentProcess = 0;
    	
    	mMsrManager = new MsrManager();
    	
        // Copied into a separate array because initialize overwrites mAutoStatusBack in place and
        // must not change NORMAL_STATUS.
        for (int i = 0; i < mAutoStatusBack.length; i++) {
        	mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
        
        mResponseBuffer = ByteBuffer.allocate(1024);
    }
    
    /**
     * Same setup as the other constructor, but handleMessage runs on the given looper.
     */
    public PrinterHandler(ServiceManager serviceManager, Handler uiHandler, Looper looper) {
    	super(looper);
    	
    	mAutoStatusBack = new byte[NORMAL_STATUS.length];
    	
    	mServiceManager = serviceManager;
    	
    	mUiHandler = uiHandler;
    	
    	mCurrentProcess = 0;
    	
    	mMsrManager = new MsrManager();
    	
        for (int i = 0; i < mAutoStatusBack.length; i++) {
        	mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
        
        mResponseBuffer = ByteBuffer.allocate(1024);
    }
    
    int getCurrentProcess() {
    	return mCurrentProcess;
    }
    
    void setCurrentProcess(int currentProcess) {
    	mCurrentProcess = currentProcess;
    }
    
    /**
     * Called on disconnect. It drops any pending request with its partial status bits and
     * collected reply bytes, and resets the last status frame, so after reconnecting only a frame
     * that differs from normal is reported.
     */
    void initialize() {
    	mCurrentProcess = 0;
    	
    	mStatus = 0x00;
    	
    	mResponseBuffer.clear();
    	
        for (int i = 0; i < mAutoStatusBack.length; i++) {
        	mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
    }
    
    void clearMsrData() {
    	mMsrManager.clearMsrData(); 
    }
    
    void setParam(int param) {
    	mParam = param;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // When arg1 is 2, this starts the model query (process 22) instead of forwarding. The
            // UI receives what 1 with arg1 2 only later, from dispatchMessage, once that query
            // chain finishes.
            case 1:
            	if (msg.arg1 == 2) {
                	mServiceManager.executeCommand(22, Command.PRINTER_ID_PRINTER_MODEL);
                } else {
                    mUiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2).sendToTarget();
                }
            	
                break;
            case 2:
            	// obj is the read buffer and arg1 the number of valid bytes in it.
            	byte[] readBuf = (byte[]) msg.obj;
            	
            	boolean isAutoStatusBack = handleAutoStatusBack(readBuf, msg.arg1);
            	       	
                if (isAutoStatusBack) {
                	// A status frame takes the first 4 bytes, and anything after it in the same
                	// read is a reply. For example, with arg1 6, bytes 4 and 5 go on to
                	// dispatchMessage.
                	if (msg.arg1 > 4) {
                		byte[] response = Arrays.copyOfRange(readBuf, 4, msg.arg1);
                    	dispatchMessage(response);
                	}
                } else {
                	// When handleMsrData returns true, the three tracks go to the UI as what 2,
                	// arg1 23, in a bundle, and the read buffer is then zero-filled.
                	if (mMsrManager.handleMsrData(readBuf)) {
                		Message message = obtainMessage(2, 23, -1);
                		
                		Bundle bundle = new Bundle();
                		
                		byte[][] tracks = mMsrManager.getTrackDatas();
                		
                		bundle.putByteArray("msr_track1", tracks[0]);
                		bundle.putByteArray("msr_track2", tracks[1]);
                		bundle.putByteArray("msr_track3", tracks[2]);
                		
                		message.setData(bundle);
                    	
                        mUiHandler.sendMessage(message);
                        
                        Arrays.fill(readBuf, (byte) 0);
                	} else {
                		// Otherwise the first arg1 bytes are treated as a reply to the pending
                		// request.
                		byte[] response = Arrays.copyOfRange(readBuf, 0, msg.arg1);
                    	dispatchMessage(response);
                	}
                }
                
                break;
            case 3:
                
                byte[] nakObj = (byte[]) msg.obj;
                
                // This message has an effect only while the file send (process 21) is pending. It
                // clears that process and tells the UI with what 3, arg1 21; otherwise it is
                // ignored.
                if (mCurrentProcess == 21) {
                	mCurrentProcess = 0;
                	
                    mUiHandler.obtainMessage(3, 21, -1).sendToTarget();
                }
            
                break;
            case 4:
                // The device name and, below, the toast text are copied into a new bundle and
                // passed on to the UI with the same what value.
                String mConnectedDeviceName = msg.getData().getString("device_name");
                Message message = obtainMessage(4);
                Bundle bundle = new Bundle();
                bundle.putString("device_name", mConnectedDeviceName);
                message.setData(bundle);
                mUiHandler.sendMessage(message);
                
                break;
            case 5:
                String mToast = msg.getData().getString("toast");
                Message message2 = obtainMessage(5);
                Bundle bundle2 = new Bundle();
                bundle2.putString("toast", mToast);
                message2.setData(bundle2);
                mUiHandler.sendMessage(message2);
                
                break;
            // obj is forwarded unchanged as what 7.
            case 7:
            	mUiHandler.obtainMessage(7, msg.obj).sendToTarget();
            	
            	break;
            // Any other what value is dropped.
            default:
            	
            	break;
        }
    }
    
    /**
     * A read counts as a status frame when it has at least 4 bytes, byte 1 holds no bits but the
     * 0x20 and 0x40 flags, and byte 3 is 0x0f. This returns true even when the frame is unchanged, so the caller still strips those 4
     * bytes.
     */
    private boolean handleAutoStatusBack(byte[] readBuf, int bufLength) {
    	boolean isAutoStatusBack = true;
        
    	if (bufLength < 4                                                   ||
                (readBuf[1] & ~0x60) != 0x00                                ||
                readBuf[3] != 0x0f                                          ) {
            isAutoStatusBack = false;
        } else {
            byte[] newStatus = Arrays.copyOfRange(readBuf, 0, 4);
            
            if (!Arrays.equals(newStatus, mAutoStatusBack)) {
            	mAutoStatusBack = newStatus;
            	
            	// Builds one mask from the frame. Byte 0 keeps its 0x08, 0x20 and 0x40 bits, byte
            	// 1's 0x20 and 0x40 become 0x02 and 0x04, and byte 2 adds 0x0c only when both of
            	// its bits are set. For example, {0x18, 0x20, 0x00, 0x0f} gives 0x08 | 0x02 =
            	// 0x0a.
            	int mAutoStatusBackStatus = 0x00;
            	
            	if ((mAutoStatusBack[0] & 0x08) == 0x08) {
                	mAutoStatusBackStatus |= 0x08;
                }
            	
                if ((mAutoStatusBack[0] & 0x20) == 0x20) {
                	mAutoStatusBackStatus |= 0x20;
                }

                if ((mAutoStatusBack[0] & 0x40) == 0x40) {
                	mAutoStatusBackStatus |= 0x40;
                }
                
                if ((mAutoStatusBack[1] & 0x20) == 0x20) {
                        mAutoStatusBackStatus |= 0x02;
                }
                
                if ((mAutoStatusBack[1] & 0x40) == 0x40) {
                	mAutoStatusBackStatus |= 0x04;
                }
                
                if ((mAutoStatusBack[2] & 0x0c) == 0x0c) {
                	mAutoStatusBackStatus |= 0x0c;
                }
                
                // Sent as what 2, arg1 6, with the mask in arg2, and only for a changed frame.
                mUiHandler.obtainMessage(2, 6, mAutoStatusBackStatus).sendToTarget();
            }
        }
    	
    	return isAutoStatusBack;
    }
    
    /**
     * Overloads, rather than overrides, Handler.dispatchMessage(Message). Cases that check the
     * reply's shape leave the process pending on a mismatch, so a later read gets another try,
     * while cases 1, 9, 19 and 20 accept any reply.
     */
    public void dispatchMessage(byte[] message) {
    	switch (mCurrentProcess) {
    		// Set by executeCommand with continueFlag; any reply tells the UI what 8.
    		case 1:
    			mCurrentProcess = 0;
    			
    			mUiHandler.obtainMessage(8).sendToTarget();
    			
    			break;
    		case 22:
    			// The reply must start with 0x5f and end with 0x00. setPrinterModel searches the
    			// text by substring, so the leading byte does no harm. Only MODEL_EM220II
    			// continues with the sentinel queries; other models report success at once.
    			if (message.length > 0 && message[0] == 0x5f && message[message.length - 1] == 0x00) {
    				mServiceManager.setPrinterModel(new String(message).trim());
    				
    				if (mServiceManager.getPrinterModel() == ServiceManager.MODEL_EM220II) {
    					mCurrentProcess = 28;
    					
    					mServiceManager.executeCommand(Command.SENTINEL_CHARACTER_TRACK1, false);
    				} else {
        				mCurrentProcess = 0;
    					
                        mUiHandler.obtainMessage(1, 2, -1).sendToTarget();
    				}
    			}
    			
    			break;
    		case 5:
    			// Drops the first byte and copies up to the first 0x00. printModel is one byte
    			// shorter than the reply, so its unused tail stays 0x00, which trim() removes. For
    			// example, 0x5f 'A' 'B' 0x00 sends "AB" as obj of what 2, arg1 5.
    			if (message.length > 1 && message[0] == 0x5f && message[message.length - 1] == 0x00) {
	        		mCurrentProcess = 0;
	        		
	        		byte[] printModel = new byte[message.length - 1];
	        		for (int i = 1; ; i++) {
	        			if (message[i] == 0x00 || i >= message.length) break;
	        			printModel[i-1] = message[i];
	        		}
	        		
	        		String modelId = new String(printModel);
	        		modelId = modelId.trim();
	        		
	        		mUiHandler.obtainMessage(2, 5, -1, modelId).sendToTarget();
    			}
    			
    			break;
    		case 9:
    			mCurrentProcess = 0;
        		
        		// The raw reply goes to the UI in obj.
        		mUiHandler.obtainMessage(2, 9, -1, message).sendToTarget();
    				
    			break;
    		case 18:
    			// A chunk that doesn't fit discards everything collected so far, and the process
    			// stays pending.
    			if (message.length > mResponseBuffer.remaining()) {
    				mResponseBuffer.clear();
    				
    				break;
    			}
    			
    			mResponseBuffer.put(message);
    			
    			// The reply is complete only when the buffer starts with 0x37 0x72 0x40 and its
    			// last byte is 0x00; until then chunks keep accumulating.
    			if (mResponseBuffer.position() >= 3 && mResponseBuffer.get(0) == 0x37 && mResponseBuffer.get(1) == 0x72 && mResponseBuffer.get(2) == 0x40) {
    				if (mResponseBuffer.get(mResponseBuffer.position() - 1) == 0x00) {
    					mCurrentProcess = 0;
    					
    					// The single byte 0x06 is written back to the printer before parsing.
    					mServiceManager.executeCommand(new byte[]{ (byte) 0x06 }, false);
    					
    					// Pairs are read from index 3 up to the final 0x00, and a 0x00 at the
    					// start of a pair stops the loop. For example, 37 72 40 '0' '5' '1' '2' 00
    					// has position 8, so pairs at 3 and 5 give 5 and 12.
    					ArrayList<Integer> keyCodeList = new ArrayList<Integer>();
    					
    					// each key code is sent as two ASCII digits
    					for (int i = 3; i + 1 < mResponseBuffer.position() - 1; i = i + 2) {
    						if (mResponseBuffer.get(i) == 0x00) {
    							break;
    						} else {
    							keyCodeList.add((mResponseBuffer.get(i) - 0x30) * 10 + (mResponseBuffer.get(i + 1) - 0x30));
    						}
    					}
    					
    					// Cleared before reporting, so the next query starts with an empty buffer.
    					mResponseBuffer.clear();
    					
    					Message message1 = mUiHandler.obtainMessage(2, 18, -1);
    					
    					// With no codes, the message carries no bundle; otherwise the codes are
    					// sent in ascending order.
    					if (keyCodeList.size() > 0) {
    						int[] nvImageKeyCodes = new int[keyCodeList.size()];
    						
    						for (int i = 0; i < nvImageKeyCodes.length; i++) {
    							nvImageKeyCodes[i] = keyCodeList.get(i);
    						}
    						
    						Arrays.sort(nvImageKeyCodes);
    						
    						Bundle bundle1 = new Bundle();
    						
    						bundle1.putIntArray("nv_image_key_codes", nvImageKeyCodes);
    						
    						message1.setData(bundle1);
    					}
    					
    					mUiHandler.sendMessage(message1);
    				}
    			}
    			
    			break;
    		case 25:
    			// Accepts exactly 4 bytes; byte 2, sign-extended, becomes arg2 of what 2, arg1 25.
    			if (message.length == 4 && message[0] == 0x37 && message[1] == 0x45 && message[3] == 0x00) {
    				int arg2 = message[2];
    				
    				mCurrentProcess = 0;
    				
    				mUiHandler.obtainMessage(2, 25, arg2).sendToTarget();
    			}
    			
    			break;
    		case 20:
    			// Cases 20 and 19 report to the UI as what 3, with the process code in arg1.
    			mCurrentProcess = 0;
    			
    			mUiHandler.obtainMessage(3, 20, -1).sendToTarget();
    			
    			break;
    		case 19:
    			mCurrentProcess = 0;
    			
                mUiHandler.obtainMessage(3, 19, -1).sendToTarget();
    			
    			break;
    		case 24:
    			// Byte 1 is masked with 0xff because 0x80 can't equal a signed Java byte; byte 2
    			// goes as arg2, sign-extended.
    			if (message.length >= 4 && message[0] == 0x37 && (message[1] & 0xff) == 0x80 && message[3] == 0x00) {
    				mCurrentProcess = 0;
    		        
    		        mUiHandler.obtainMessage(2, 24, message[2]).sendToTarget();
    			}
    			
    			break;
    		case 3:
    			// First half of the status query: selected bits of the one-byte reply are ORed
    			// into mStatus, then executeCommand(4, 0) sets process 4 and sends the paper
    			// sensor query.
    			if (message.length == 1) {
    				if ((message[0] & 0x04) == 0x04) {
        				mStatus |= 0x04;
        			}
        			
        			if ((message[0] & 0x08) == 0x08) {
        				mStatus |= 0x08;
        			}
        			
        			if ((message[0] & 0x20) == 0x20) {
        				mStatus |= 0x20;
        			}
        			
        			if ((message[0] & 0x40) == 0x40) {
        				mStatus |= 0x40;
        			}
        			
        			mCurrentProcess = 4;
        			
        			mServiceManager.executeCommand(mCurrentProcess, 0);
    			}
    			
    			break;
    		case 4:
    			if (message.length == 1) {
        			// Each pair of bits counts only when both are set. For example, 0x20 from
        			// process 3 and then 0x60 here report 0x60 as arg2 of what 2, arg1 2.
        			if ((message[0] & 0x0c) == 0x0c) {
        				mStatus |= 0x0c;
        			}
        			
        			if ((message[0] & 0x60) == 0x60) {
        				mStatus |= 0x60;
        			}
    			
	    			mCurrentProcess = 0;
	    			
	                mUiHandler.obtainMessage(2, 2, mStatus).sendToTarget();
	                
	    			mStatus = 0x00;
    			}
    			
    			break;
    		case 26:
    			// Only 0x00 or 0x01 is accepted and passed as arg2.
    			if (message.length > 0 && (message[0] == 0x01 || message[0] == 0x00)) {
    				mCurrentProcess = 0;
        			
        			mUiHandler.obtainMessage(2, 26, message[0]).sendToTarget();
    			}
    			
    			break;
    		case 27:
    			if (message.length >= 3 && message[0] == 0x37 && message[1] == 0x20 && message[2] == 0x00) {
    				// The process is cleared before the memory switch commands are written, so
    				// replies to them are not read here. Function3 (enable when mParam is 1, else
    				// disable) and function2 go out in one write.
    				mCurrentProcess = 0;
    				
    				byte[] commands = new byte[Command.MEMORY_SWITCH_SETTING_FUNCTION3_ENABLE_MSR_ENCRYPTION.length + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length];
    				
    				ByteBuffer byteBuffer = ByteBuffer.allocate(commands.length);
    				
    				if (mParam == 1) {
    					byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3_ENABLE_MSR_ENCRYPTION);
    				} else {
    					byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3_DISABLE_MSR_ENCRYPTION);
    				}
    				
    				byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
    				
    				byte[] functions = byteBuffer.array();
    				
    				mServiceManager.executeCommand(functions, false);
    			}
    			
    			break;
    		case 28:
    			// Cases 28 to 30 each store one track's sentinel reply in MsrManager, where byte 2
    			// must be 0x31, 0x32 or 0x33 in turn, and then request the next one.
    			if (message.length >= 3 && message[0] == 0x37 && (message[1] & 0xff) == 0x81 && message[2] == 0x31 && message[message.length - 1] == 0x00) {
    				mMsrManager.setSentinelCharacter(message, 1);
    				
    				mCurrentProcess = 29;
    				
    				mServiceManager.executeCommand(Command.SENTINEL_CHARACTER_TRACK2, false);
    			}
    			
    			break;
    		case 29:
    			if (message.length >= 3 && message[0] == 0x37 && (message[1] & 0xff) == 0x81 && message[2] == 0x32 && message[message.length - 1] == 0x00) {
    				mMsrManager.setSentinelCharacter(message, 2);
    				
    				mCurrentProcess = 30;
    				
    				mServiceManager.executeCommand(Command.SENTINEL_CHARACTER_TRACK3, false);
    			}
    			
    			break;
    		case 30:
    			if (message.length >= 3 && message[0] == 0x37 && (message[1] & 0xff) == 0x81 && message[2] == 0x33 && message[message.length - 1] == 0x00) {
    				mMsrManager.setSentinelCharacter(message, 3);
    				
    				mCurrentProcess = 31;
    				
    				mServiceManager.executeCommand(Command.MSR_ENCRYPTION_STATUS, false);
    			}
    			
    			break;
    		case 31:
    			// Records the encryption flag and ends the model chain with what 1, arg1 2, like
    			// case 22 does for other models.
    			if (message.length > 0 && (message[0] == 0x01 || message[0] == 0x00)) {
    				mMsrManager.setEncryption(message[0] == 0x01);
    				
    				mCurrentProcess = 0;
    		        
    		        mUiHandler.obtainMessage(1, 2, -1).sendToTarget();
    			}
    			
    			break;
			// Covers process 0 and 21, whose replies are ignored here.
			default:
				
				break;
    	}
    }
}
