/*
 * Converts between hex text, bytes and integers, and computes a one-byte checksum, all as static
 * helpers. hexString2Bytes and HexString2Bytes both read exactly 16 hex characters into 8 bytes
 * through uniteBytes, while parseHexStr2Byte handles text of any length.
 */
package com.example.baoguangtiyu.util;

import java.math.BigInteger;

public class NumberUtils {

    /**
     * 求校验和
     * @param data
     * @return
     */
    public static byte sumCheck(byte[] data) {
        int sum = 0;
        int length = data.length;

        for (int i = 0; i < length; i++) {
            // Bytes are signed, so 0xFF adds -1. When the sum passes 255 it is negated before
            // masking: a sum of 304 (0x130) becomes -304, whose low byte 0xD0 is returned.
            sum += data[i];
        }
        if (sum > 0xff) {
            sum = (~sum + 1);
        }
        return (byte)(sum & 0xff);
    }
    public static byte[] hexString2Bytes(String src) { 
        byte[] ret = new byte[8]; 
        byte[] tmp = src.getBytes(); 
        // Input shorter than 16 characters throws; characters after the 16th are ignored.
        for (int i = 0; i < 8; i++) { 
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]); 
        } 
        return ret; 
    } 
    
	public static byte[] parseHexStr2Byte(String hex) {  
        if (hex.length() < 1)  
            return null;  
        // An odd length drops the last character; "1A2B" gives {0x1A, 0x2B}.
        byte[] result = new byte[hex.length()/2];  
        for (int i = 0;i< hex.length()/2; i++) {  
            int high = Integer.parseInt(hex.substring(i*2, i*2+1), 16);  
            int low = Integer.parseInt(hex.substring(i*2+1, i*2+2), 16);  
            result[i] = (byte) (high * 16 + low);  
        }  
        return result;  
    } 
    //16进制转10进制
	public static int hex16To10(String hex16){
		 BigInteger bi = new BigInteger(hex16, 16);  
		 // intValue keeps only the low 32 bits; "003c" gives 60.
		 return bi.intValue();
    }
	//10进制转16进制两位
	public static String hex10To16Of2(int hex10){
		// Pads to at least four uppercase digits: 60 gives "003C".
		return String.format("%04X",hex10);
   }
	//10进制转16进制一位
	public static String hex10To16Of1(int hex10){
		return String.format("%02X",hex10);
   }
	
    
	 public static String Bytes2HexString(byte[] b) { 
		  String ret = ""; 
		  for (int i = 0; i < b.length; i++) { 
		   
		   String hex = Integer.toHexString(b[i] & 0xFF); 
		   if (hex.length() == 1) { 
		    hex = '0' + hex; 
		   } 
		   ret += hex.toUpperCase(); 
		  } 
		  return ret; 
		 }
	 public static byte[] HexString2Bytes(String src) { 
        byte[] ret = new byte[8]; 
        byte[] tmp = src.getBytes(); 
        for (int i = 0; i < 8; i++) { 
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]); 
        } 
        return ret; 
    } 
    
    public static byte uniteBytes(byte src0, byte src1) { 
        // Each character is read as one hex digit; the first becomes the high nibble, so '3','c'
        // give 0x3C.
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue(); 
        b0 = (byte)(b0 << 4); 
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue(); 
        byte ret = (byte)(b0 ^ b1); 
        return ret; 
    } 
    /**
     * 10进制转16进制
     * @param hex10
     * @return
     */
	public static String hex10To16(int hex10){
		
		return String.format("%04X",hex10);
	}
	
	
	public int dataLen(String hexLen){
		
		
		
		return 0;
	}
	public static void main(String[] args) {
		System.out.println("-------------"+NumberUtils.hex16To10("003c"));
	}

   
}
