/*
 * Holds the byte codes of the welnovan profile protocol as two enums with reverse lookups from a
 * received byte. A helper also stamps the current time in UTC.
 */
package com.welnovan.sdk.config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Byte codes and helpers for the welnovan profile protocol.
 */
class WelnovanProfileProtocol {
	
	/**
	 * The four access modes differ only in the two highest bits: 0x00, 0x40, 0x80 and 0xC0.
	 */
	enum BPPReadWrite
	{
		BPPRead                 ((byte)0x00),
		BPPNotify               ((byte)0x40),
		BPPWriteWithoutResponse ((byte)0x80),
		BPPWriteWithResponse    ((byte)0xC0),
		Unknown                 ((byte)0xFF),
		;

		private byte rw;
		
		private BPPReadWrite(byte rw)
		{
			this.rw = rw;
		}
		
		/**
		 * Searches values() linearly; a byte matching no mode returns Unknown, the same result as
		 * the byte 0xFF itself.
		 */
		public static BPPReadWrite getEnumRw(byte rw)
		{
			for (BPPReadWrite r : BPPReadWrite.values())
			{
				if (r.getRw() == rw)
					return r;
			}
			return BPPReadWrite.Unknown;
		}

		byte getRw()
		{
			return this.rw;
		}
		
	}
	
	enum BPPResultCodes
	{
		BPPSuccess 						((byte)0x00),
		BPPInvalidCommandSet 			((byte)0x01),
		BPPInvalidRequestDataLength 	((byte)0x02),
		BPPReadNotAvailable 			((byte)0x03),
		BPPWriteNotAvailable 			((byte)0x04),
		BPPInvalidDataFormatOrRange 	((byte)0x05),
		BPPEncryptionRequired 			((byte)0x06),
		BPPServiceModeRequired 			((byte)0x07),
		BPPWrongConfigOrder 			((byte)0x60),
		BPPWrongPairingData 			((byte)0x61),
		BPPWrongPairingRange 			((byte)0x62),
		BPPSmartKeyServiceModeRequired 	((byte)0x63),
		BPPTimeSyncError 				((byte)0x64),
		BPPAuthenticationError 			((byte)0x65),
		BPPAuthenticationOrderError 	((byte)0x66),
		BPPEncryptionKeyRequired 		((byte)0x67),
		BPPAuthenticationRequired 		((byte)0x68),
		
		BPPCommandNotSupported 			((byte)0xFF),
		;
		
		
		private byte resultcode;
		
		private BPPResultCodes(byte rc)
		{
			this.resultcode = rc;
		}
		
		/**
		 * Any unrecognised byte falls back to BPPCommandNotSupported, so an unknown code and 0xFF
		 * give the same result.
		 */
		public static BPPResultCodes getEnumResultCode(byte rc)
		{
			for (BPPResultCodes code : BPPResultCodes.values())
			{
				if (code.getResultcode() == rc)
					return code;
			}
			
			return BPPCommandNotSupported;
		}

		byte getResultcode()
		{
			return this.resultcode;
		}
	}
	
	/**
	 * A new SimpleDateFormat is built on each call because that class is not thread-safe. The zone
	 * is set to UTC before formatting, so the result does not depend on the default zone.
	 */
	static String getUTCTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date());
	}
}
