/*
 * Static helpers convert between ints, shorts, byte arrays, Byte lists and uppercase hex text,
 * some in little-endian and some in big-endian order. A sixteen-entry digit table, built once in
 * the static initializer, backs bytesToHex; the conversion methods read no other shared state.
 */
package com.cyletra.eid.sdk.util;

import java.util.ArrayList;
import java.util.Locale;

public final class ByteUtils {
	private static final byte[] hexDigits;
	static {
		// Index equals nibble value: slots 0-9 get '0'-'9', slots 10-15 get 'A'-'F'.
		hexDigits = new byte[16];
		int i = (byte) '0';
		int count = 0;
		while(i <= '9') {
			hexDigits[count++] = (byte) i;
			i++;
		}
		
		i = (byte) 'A';
		while (i <= 'F') {
			hexDigits[count++] = (byte) i;
			i++;
		}
	}

	/** Switch that CardFacade.open turns off (nothing in ByteUtils reads it). */
	public static final Switch config = new Switch();

	public static final class Switch {
		private boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public static final class BoolHelper {
		public static void unbox(Boolean bObj) {
			bObj.booleanValue();
		}
	}

	/**
	 * 将一个整型值转换为一个长度为4的byte数组(low-to-high)
	 */
	public static byte[] intToBytes(int n) {
		// Lowest byte first, e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(n & 0xff).byteValue();
			n >>= 8;
		}
		return b;
	}
	
	/**
	 * 将16进制数字字符串转换为byte数组，遇到非16进制字符时返回空数组
	 */
	public static byte[] hexToBytes(final String s)
	{
		
		// A null s throws NullPointerException here; upper-casing lets lowercase digits match the
		// table below.
		String strUpperCase = s.toUpperCase(Locale.US);
		char strChars[] = strUpperCase.toCharArray();
		
		// Integer division drops a trailing odd character, so "1A2" yields one byte, 0x1A.
		byte[] bytes = new byte[strUpperCase.length()/2];
		
		for(int i=0;i<bytes.length;i++)
		{
			
			int a = "0123456789ABCDEF".indexOf(strChars[i*2]);
			if (a == -1)
			{
				bytes = new byte[]{};
				break;
			}
			int b = "0123456789ABCDEF".indexOf(strChars[i*2+1]);
			if (b == -1)
			{
				bytes = new byte[]{};
				break;
			}
			// E.g. "A5": a=10, b=5, c=165, stored as (byte)-91.
			int c = (a<<4)+b;
			bytes[i] = (byte)c;
		}
		return bytes;
	}
	/**
	 * 将byte数组按低字节在前的顺序解释为一个整型数
	 */
	public static int bytesToIntLE(byte[] b) {
		int re = 0;

		if (b == null) {
			throw new IllegalArgumentException("parameter b is null");
		}

		for (int i = 0; i < b.length; i++) {
			// Byte i is shifted left by 8*i bits, so {0x01, 0x02} gives 0x0201 = 513.
			re |= (int)(b[i] & 0xff) << (i << 3);
		}

		return re;
	}
	
	/**
	 * 将字节数组的前两个字节按高字节在前的顺序解析为一个short
	 */
	public static short bytesToShort(byte[] b) {
		// Big-endian: {0x80, 0x01} gives (short)0x8001 = -32767.
		return (short) ((b[1] & 0xff) | (b[0] & 0xff) << 8);
	}
	
	/**
	 * 将字节数组转换为字节列表
	 * @param data 待转换的数据
	 * @return 产生的ArrayList列表，如果data为null返回null
	 */
	public static ArrayList<Byte> bytesToByteList(byte[] data)
	{
		if (data != null)
		{
			ArrayList<Byte> listRet = new ArrayList<Byte>();
			for (int i = 0; i < data.length; i++)
			{
				listRet.add(data[i]);
			}	
			return listRet;
		}
		return null;
	}
	
	public static ArrayList<Byte> reversedBytesToList(byte[] data, int offset)
	{
		ArrayList<Byte> arrRet = new ArrayList<Byte>();
		byte[] b = new byte[2];
		for (int i = 0; i < 2; i++)
		{
			// Swaps the first two bytes, so {0x12, 0x34} yields [0x34, 0x12]; data needs at least
			// two elements.
			b[1-i] = data[i];
		}
		for (byte btmp : b)
		{
			arrRet.add(new Byte(btmp));
		}
		return arrRet;
	}
	
	/**
	 * 将字节数组的前两个字节解析为一个无符号的short
	 */
	public static int bytesToUnsignedShort(byte[] b) {
		int re = 0;
		for (int i = 1; i >= 0; i--) {
			// b[1] lands in the low byte and b[0] in the high byte, so {0x80, 0x01} gives 32769.
			re += ((b[i]<0)?b[i]+0x100:b[i]) << (((1-i) << 3));
		}
		return re;
	}

	/**
	 * 将一个byte数组的前len个字节转换为16进制数字字符串
	 */
	public static String bytesToHex(final byte[] bytes, final int len) {

		final byte[] hexChars = new byte[len * 2];
		int i = 0, count = 0;
		for (byte b : bytes) {
			if (count >= len) {
				break;
			}
			count++;

			int v = b & 0xff;
			// E.g. {0x0F, 0xA0} with len 2 gives "0FA0".
			hexChars[i++] = hexDigits[v >>> 4];
			hexChars[i++] = hexDigits[v & 0x0f];
		}

		return new String(hexChars);

	}
	
	public static ArrayList<Byte> intToByteList(int n, int len)
	{
		ArrayList<Byte> listRet = new ArrayList<Byte>();
		for (int i = 0; i < len; i++)
		{
			// Emits the low len bytes of n, most significant first: n=0x1234, len=2 gives [0x12,
			// 0x34].
			byte b = (byte)(n >> 8 * (len-i-1));
			listRet.add(b);
		}
		return listRet;
	}
	
	/**
	 * 将一个字节列表转换为一个字节数组
	 */
	public static byte[] byteListToBytes(ArrayList<Byte> listData)
	{
		byte[] byRet = new byte[listData.size()];
		for (int i = 0; i < byRet.length; i++)
			byRet[i] = listData.get(i);
		return byRet;
	}
	
	/**
	 * 检测两个byte数组的前minLen长度的字节内容是否一致
	 * @param array00 第一个byte数组
	 * @param array01 第二个byte数组
	 * @param minLen  指定要检测前minLen长度的字节内容
	 * @return 检测结果  
	 */
	public static boolean prefixEquals(byte[] array00, byte[] array01, int minLen)
	{
		int len = (array00.length<array01.length)?array00.length:array01.length;
		// Compares min(array00.length, array01.length, minLen) bytes, so {1,2} and {1,2,3} with
		// minLen 3 return true.
		len = (minLen < len)?minLen:len;
		for (int i = 0; i < len; i++)
		if (array00[i] != array01[i])
			return false;
		return true;
	}
}
