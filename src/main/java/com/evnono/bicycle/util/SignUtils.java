/*
 * Computes and checks an MD5 signature over a map of request parameters. Keys are sorted, the
 * signature parameter and null values are skipped, arrays are joined with commas, and each pair is
 * written as name=value&; a salt pair closes the string before it is hashed to lowercase hex.
 * verifySign recomputes this and compares it with the signature carried in the same map. Errors in
 * any step give an empty string or false instead of an exception.
 */
package com.evnono.bicycle.util;

import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils {
	/**
	 * Name of the parameter that carries the signature; it is left out of the signed string.
	 */
	public static String PARAMETERNAME_SGIN= "sgin";
	public static String PARAMETERNAME_TOKEN="token";
	public static String PARAMETERNAME_TIME="time";
	
	private static String PARAMETERNAME_SALT="salt";
	/**
	 * Appended as the final salt pair after all parameters, so both sides must use the same value.
	 */
	private static String ENCRYPT_SALT = "YOUR_SIGN_SALT";
	private static String ENCRYPT_TYPE_MD5 = "md5";
	private static String ENCRYPT_TYPE_SHA = "sha";
	private static String EQUAL_MARK = "=";
	private static String AND_MARK = "&";
	private static String COMMA_SYMBOL = ",";


	/**
	 * 取得参数MAP对应的数字签名
	 * @param parametermap
	 * @return 签名字符串
	 */
	public static String getSign(Map<String,Object> parametermap){
		String r="";
		try{
			// A null or empty map yields "".
			if(parametermap!=null && parametermap.size()!=0)
			{
				Set<String> entryset = parametermap.keySet();
				String[] keys = new String[entryset.size()];
				keys = entryset.toArray(keys);
				// Sorting makes the result independent of the map's iteration order. Example:
				// {b=2, a=[1,3]} gives "a=1,3&b=2&salt=" followed by the salt.
				Arrays.sort(keys);
				r = getSign(parametermap,keys);
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				return "";
			}catch(Exception el){
				el.printStackTrace();
			}
		}
		return r;
	}


	/**
	 * 取得参数MAP对应的数字签名
	 * @param parametermap
	 * @return 签名字符串
	 */
	
	public static String getSign(Map<String,Object> parametermap,String[] keys){
		String r="";
		try{
			// Keys are used in the given order; keys absent from the map are skipped.
			if(keys!=null&&keys.length!=0)
			{
				String parametername = null;
				Object o = null;
				StringBuffer b = new StringBuffer();
				int n = keys.length;
				for(int i=0;i<n;i++)
				{
					parametername = keys[i];
					o = parametermap.get(parametername);
					if(!parametername.equals(PARAMETERNAME_SGIN)&& o!=null)
					{
						String ps = "";
						if (o.getClass().isArray())// 是数组的条件
						{
						int len = Array.getLength(o);// 如果是数组，判断元素个数
						for (int j = 0; j < len; j++) {// 用数组方法遍历，属于或数组下标从0开始
						// A null array element throws here and the whole result becomes "".
						ps += Array.get(o, j).toString() + COMMA_SYMBOL;
						}
						if (ps != null && ps.endsWith(COMMA_SYMBOL)) {
						ps = ps.substring(0, ps.length() - 1);
						}

						} else {// 普通类型
						ps = o.toString();

						}
						// Empty values, such as an empty array, are left out as if the parameter
						// were absent.
						if(ps.length()!=0)
						{
							b.append(parametername).append(EQUAL_MARK).append(ps).append(AND_MARK);
						}
					}
				}
				// Unlike the parameter pairs, the salt pair has no trailing &.
				b.append(PARAMETERNAME_SALT).append(EQUAL_MARK).append(ENCRYPT_SALT);
				r = getMD5String(b.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				return "";
			}catch(Exception el){
				el.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * 从参数MAP里面计算数字签名，并与MAP里面的签名比较
	 * @param parametermap
	 * @return 比较结果
	 */
	public static boolean verifySign(Map<String,Object> parametermap){
		boolean r = false;
		try{
			String mysgin = getSign(parametermap);
			if(mysgin!=null&&mysgin.length()!=0){
				String sgin="";
				// A missing signature parameter makes o null, so the check below throws and the
				// result stays false.
				Object o = parametermap.get(PARAMETERNAME_SGIN);
				
						// Array parts are joined without a separator, so ["ab","cd"] compares as
						// "abcd".
						if (o.getClass().isArray())// 是数组的条件
						{
							int len = Array.getLength(o);// 如果是数组，判断元素个数
							for (int j = 0; j < len; j++) {// 用数组方法遍历，属于或数组下标从0开始
								sgin += Array.get(o, j).toString();
							}
						} else {// 普通类型
							sgin = o.toString();
						}
				
						if(sgin!=null && sgin.length()!=0)
						{
							// Case-insensitive because toHex yields lowercase while the sender may
							// send uppercase hex.
							r= sgin.equalsIgnoreCase(mysgin);
						}
					}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return r;
	}
	/**
	 * 用MD5加密法加密字符串
	 */
	public static String getMD5String(String str){
		// getBytes() uses the platform default charset, so non-ASCII values hash to different
		// bytes where that default differs.
		return toHex(getMD5Bytes(str.getBytes()));
	}
	/**
	 * 用SHA加密法加密字符串
	 */
	public static String getSHAString(String str){
		return toHex(getSHABytes(str.getBytes()));
	}
	/**
	 * On failure an empty array comes back, which toHex turns into "".
	 */
	private static byte[] getMD5Bytes(byte[] b){
		byte[] bt={};
		try{
			MessageDigest md = MessageDigest.getInstance(ENCRYPT_TYPE_MD5);
			md.update(b);
			bt = md.digest();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bt;
	}
	private static byte[] getSHABytes(byte[] b){
		byte[] bt={};
		try{
			MessageDigest md = MessageDigest.getInstance(ENCRYPT_TYPE_SHA);
			md.update(b);
			bt = md.digest();
		}catch(Exception e){
			
		}

		return bt;
	}
	/**
	 * Writes two lowercase hex digits per byte; masking undoes sign extension, so byte -1 gives
	 * 0xF0>>4 = 15 and 0x0F = 15, written as "ff".
	 */
	private static String toHex(byte[] mb){
		StringBuffer b = new StringBuffer(mb.length*3);
		
		for(int i=0;i<mb.length;i++){
			b.append(Character.forDigit((mb[i]&0xF0)>>4, 16));
			b.append(Character.forDigit((mb[i]&0x0F), 16));
		}
		return b.toString();
	}
	
}
