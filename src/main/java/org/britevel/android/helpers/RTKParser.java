/*
 * Parses a serial byte stream one byte per call and recognises two kinds of frame. One is a
 * sentence that starts with '$' and the six GPS_STR bytes; its bytes are buffered until a carriage
 * return and are returned as a GNGGA event. The other starts with 'f' and the sixteen CMD_STR
 * bytes, and the byte that follows gives an ADD or DEL event. The state and the buffer live in the
 * instance between calls, so each stream needs its own parser, and the bytes must be fed in order.
 */
package org.britevel.android.helpers;

import com.galbedex.tower.basekit.utils.LogUtils;

import java.io.Serializable;

public class RTKParser {

	
	//IDLE状态
	private static final int  RTK_PARSE_STATE_IDLE = 0;
	
	/**
	 * The state numbers must stay consecutive. States 1 to 6 index GPS_STR by state minus 1, and
	 * states 8 to 23 index CMD_STR by state minus 8. Each matching byte increments the state, so
	 * state 6 moves on to 7 and state 23 moves on to 24.
	 */
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$ = 1;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$G = 2;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$GN = 3;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$GNG = 4;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$GNGG = 5;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$GNGGA = 6;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_$GNGGA_OK = 7;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_F = 8;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FE = 9;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FEN = 10;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENG = 11;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGY = 12;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYI = 13;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYIN = 14;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYING = 15;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGD = 16;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDI = 17;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIA = 18;
	

	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIAN = 19;
	

	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZ = 20;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI = 21;

	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_ = 22;

	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_BB = 23;
	
	private static final int  RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_OK = 24;
	
	/**
	 * The buffer holds 128 bytes, at indices 0 to 127. Bytes past index 127 are dropped without
	 * notice, so a long sentence is cut short instead of overflowing the buffer.
	 */
	private static final int  BUF_MAX_INDEX = 127;
	
	/**
	 * buffer is set only for GNGGA events; ADD and DEL events carry null.
	 */
	public static class RTKEvent implements Serializable
    {
		public static final int CMD_TYPE_GNGGA = 0;
		
		public static final int CMD_TYPE_ADD = 1;
		
		public static final int CMD_TYPE_DEL = 2;
		
		
        public int type = 0;
        
        public byte[]  buffer;
        
        public RTKEvent(int type,byte[] buf)
        {
            this.type   = type;
            this.buffer = buf;
        }
        
        public boolean isAdd()
        {
        	return this.type == CMD_TYPE_ADD;
        }
        
        public boolean isDel()
        {
        	return this.type == CMD_TYPE_DEL;
        }
        
     }
	

    private static final String   TAG   = RTKParser.class.getSimpleName();
		
	private int					 mRTKState  = RTK_PARSE_STATE_IDLE;
	
	private static final int[] CMD_STR = new int[]{101,110,103,121,105,110,103,100,105,97,110,122,105,58,187,2};
	
	private static final int[] GPS_STR = new int[]{'G','N','G','G','A',44};
	
	//数据缓存
	private byte[]  mReadBuffer  = new byte[BUF_MAX_INDEX + 1];
	
	/**
	 * The index of the last byte stored, not a count, so a sentence occupies mReadLen + 1 bytes.
	 */
	private int     mReadLen = 0;
	
	public RTKParser() {
		
	}

	public RTKEvent rtk_parse_char(Byte c)
	{
		// Masks to 0..255 so bytes compare correctly with table values above 127. Unboxing means c
		// must not be null.
		int data = (c & 0xff);
		
		switch(mRTKState)
		{
		    case RTK_PARSE_STATE_IDLE:
			{
				if(data == '$')
				{
					this.mRTKState = RTK_PARSE_STATE_GOT_HEAD_$;	
				}			
				else if ( data == 'f' )
				{
					this.mRTKState = RTK_PARSE_STATE_GOT_HEAD_F;
				}
				else
				{
					LogUtils.INSTANCE.test(TAG + "#丢包00:" + data + "," + (char)data);
					// Leaves the switch before the buffer is reset, so a stray byte does not touch
					// data that is already stored.
					break;
				}
				
				mReadLen = 0;
				mReadBuffer[mReadLen] = (byte)data;
				
			}
			break;
			
			case RTK_PARSE_STATE_GOT_HEAD_$:
			case RTK_PARSE_STATE_GOT_HEAD_$G:
			case RTK_PARSE_STATE_GOT_HEAD_$GN:
			case RTK_PARSE_STATE_GOT_HEAD_$GNG:
			case RTK_PARSE_STATE_GOT_HEAD_$GNGG:
			case RTK_PARSE_STATE_GOT_HEAD_$GNGGA:
			{
				// A mismatch returns to IDLE without looking at that byte again, so a '$' arriving
				// here does not start a new sentence.
				if(GPS_STR[mRTKState - RTK_PARSE_STATE_GOT_HEAD_$] == data)
				{
					this.mRTKState++;
					if ( mReadLen < BUF_MAX_INDEX )
					{
						mReadBuffer[++mReadLen] = (byte)data;
					}
					
				}else{
					LogUtils.INSTANCE.test(TAG + "#丢包--GNGGA:" + data + "," + (char)data);
					mRTKState = RTK_PARSE_STATE_IDLE;
				}
			}
			break;
	
			
			case RTK_PARSE_STATE_GOT_HEAD_$GNGGA_OK:
			{
	
				// A '$' inside the body throws away the partial sentence; that '$' is not used as
				// the start of the next one.
				if( data == '$' )
				{
					mRTKState = RTK_PARSE_STATE_IDLE;
					LogUtils.INSTANCE.test(TAG + "#丢包--GNGGA_OK:" + data + "," + (char) data);
					return null;
				}

				// The carriage return ends the sentence and is not copied. Example: '$' and the
				// six GPS_STR bytes fill indices 0 to 6, two body bytes fill 7 and 8, so mReadLen
				// is 8 and a 9-byte array is returned.
				if(data == 0xD)
				{
					mRTKState = RTK_PARSE_STATE_IDLE;
					byte[] buf = new byte[mReadLen + 1];
					System.arraycopy(mReadBuffer, 0, buf,0, mReadLen + 1); 
					mReadLen = 0;	
					return new RTKEvent(RTKEvent.CMD_TYPE_GNGGA,buf);
				}
				else
				{
					if ( mReadLen < BUF_MAX_INDEX )
					{
						mReadBuffer[++mReadLen] = (byte)data;
					}
				}
			}
			break;
			
			
			case RTK_PARSE_STATE_GOT_HEAD_F:
			case RTK_PARSE_STATE_GOT_HEAD_FE:
			case RTK_PARSE_STATE_GOT_HEAD_FEN:
			case RTK_PARSE_STATE_GOT_HEAD_FENG:
			case RTK_PARSE_STATE_GOT_HEAD_FENGY:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYI:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYIN:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYING:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGD:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDI:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIA:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIAN:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZ:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_:
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_BB:
			{
				if(CMD_STR[mRTKState - RTK_PARSE_STATE_GOT_HEAD_F] == data)
				{
					this.mRTKState++;
					
					if ( mReadLen < BUF_MAX_INDEX )
					{
						mReadBuffer[++mReadLen] = (byte)data;
					}
					
				}else{
					LogUtils.INSTANCE.test(TAG + "#丢包--feng:" + data + "," + (char)data);
					mRTKState = RTK_PARSE_STATE_IDLE;
				}
			}
			break;
			
			case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_OK:
			{
				// The state is reset before the byte is checked, so any single byte ends the
				// command frame: '+' gives ADD, '-' gives DEL, and anything else is logged and
				// gives nothing.
				mRTKState = RTK_PARSE_STATE_IDLE;
				if( data == '+' )
				{
					return new RTKEvent(RTKEvent.CMD_TYPE_ADD,null);
				}
				
				if( data == '-' )
				{
					return new RTKEvent(RTKEvent.CMD_TYPE_DEL,null);
				}
				LogUtils.INSTANCE.test(TAG + "#丢包--feng ok:" + data + "," + (char)data);
			}
			break;
			
			
			default:
				break;
		}
		
		// null means that no complete frame has been recognised yet.
		return null;
	}
	
}
