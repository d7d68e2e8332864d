/*
 * Collects stateless static helpers used across the app: building a QR code bitmap, attaching
 * input filters to EditText fields, walking a dialog's view tree to resize text, formatting dates,
 * and checking phone numbers, server error codes and file hashes. Four nested classes group the
 * rest: Download streams an HTTP body into a local file with an optional resume offset, Filer
 * creates files and directories and lists files by suffix, SdCard reports the external storage
 * path and its free space, and SelfUpgrade fetches the update description and reads values from
 * it. No field holds state, so calls may come in any order; the one internal chain is that
 * SdCard.getFreeSpaceInBytes relies on getPath.
 */
package com.syvovio.maccountcenter.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovio.chuser.common.ThreeDes;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**这里存放一些共用的工具性质的函数*/
public class Util {
	
	/**根据给定参数创建一个二维码。
	 * 如果参数调用错误或中间产生错误（如转二维码时产生异常）将直接返回null。
	 * 
	 * @param content 二维码所含内容字符串参数，如果为<code>null</code>或为空串，将直接返回null。
	 * @param widthAndHeight 二维码的宽度和高度（像素）。如果此参数非正数，函数将以其默认值350号处理。
	 * @return 成功创建的二维码Bitmap。出现异常将返回null。
	 */
	public static Bitmap CreateQrCode(String content, int widthAndHeight){
		Bitmap re = null;
		// A non-positive size falls back to 350, so CreateQrCode(text, 0) and CreateQrCode(text,
		// -5) both ask for a 350 by 350 bitmap.
		if(widthAndHeight > 0){
		}else{
			widthAndHeight = 350;
		}
		
		if(content == null || content.isEmpty()){
			return re;
		}else{
			try {
				// A WriterException is only printed and leaves re null, so callers must check for
				// null here as well as for empty content.
				re = EcodeingHandler.createQRCode(content, widthAndHeight);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		return re;
	}
	
	/**增加一个InputFilter（编辑时过滤器）给定的编辑控件*/
	public static void appendFilter(EditText edt, InputFilter newFilter){
		// Copies the current filters into an array one slot longer so existing filters such as
		// length limits stay in place; the new filter takes the last slot and so runs after them.
		InputFilter[] filters = edt.getFilters();
		InputFilter[] inputs = new InputFilter[filters.length + 1];
		for(int i = 0; i < filters.length; i++){
			inputs[i] = filters[i];
		}
		inputs[inputs.length - 1] = newFilter;
		edt.setFilters(inputs);
	}
	/**这是一个新输入的过滤器，用它来阻止用户输入汉字*/
	public static InputFilter cnFilter(final EditText edt){
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning an empty string drops the whole inserted chunk, so a paste that mixes
				// Latin and Chinese text is rejected in full; moving the cursor to dstart keeps it
				// where the rejected text would have gone.
				if(Util.isCn(source.toString())){
					edt.setSelection(dstart);
					return "";
				}else{
					return source;
				}
			}
		};
	}
	/**这是一个新输入的过滤器，只允许输入A、B、O、AB这几种组合（不区分大小写），并将其转换成大写字符。*/
	public static InputFilter toUpperCaseFilter(final EditText edt){
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Checks the field's whole current text rather than dest and the edit range, so
				// once the field reads O or AB nothing more can be typed into it.
				if(edt.getText().toString().equalsIgnoreCase("o") || edt.getText().toString().equalsIgnoreCase("ab")){
					return "";
				}else if(source.toString().equalsIgnoreCase("a") || source.toString().equalsIgnoreCase("b") || source.toString().equalsIgnoreCase("o") || source.toString().equalsIgnoreCase("ab")){
					if(edt.getText().toString().equalsIgnoreCase("a") && source.toString().equalsIgnoreCase("a")){
						return "";
					}else if(edt.getText().toString().equalsIgnoreCase("a") && source.toString().equalsIgnoreCase("o")){
						return "";
					}else if(edt.getText().toString().equalsIgnoreCase("b") && source.toString().equalsIgnoreCase("b")){
						return "";
					}else if(edt.getText().toString().equalsIgnoreCase("b") && source.toString().equalsIgnoreCase("o")){
						return "";
					}else
						return source.toString().toUpperCase();
				}
				else
					return "";
			}
		};
	}
	
	/**判断一个给定的字符串中是否含有中文。
	*
	* @param str 要判断的字符串，可以是中文字符串。<br/>
	* 如果为null将引起异常。本函数按UTF-8编码的字节长度判断，并不支持UTF-8之外的其它中文编码。
	* 
	* @return true表示其中含有中文，false表示没有中文。
	*/
	public static boolean isCn(String str){
		boolean re = false;
		try {
			// Every character above U+007F takes two or more bytes in UTF-8, so the lengths
			// differ; e.g. "ab中" has 3 chars and 5 bytes and returns true, while pure ASCII keeps
			// them equal and returns false.
			byte[] utf8 = str.getBytes("UTF-8");
			if(utf8.length != str.length())
				return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return re;
	}
	
	/**给定一个progress dialog和一个字体大小设置它包括它子控件的字体大小。
	 * 
	 * @param pd 待设字体的progress dialog，如果为null，将引起异常。
	 * @param sizeToSet 将要设定的字体的大小。
	 */
	public static void setDialogFontSize(ProgressDialog pd, int sizeToSet){
		Window win = pd.getWindow();
		View decorView = win.getDecorView();
		setViewFontSize(decorView, sizeToSet);
	}
	/**给定一个view对象和它的字体大小，将设置其整个视图树的字体大小
	 * 
	 * @param root 待设字体的对象。
	 * @param fontSize 将要设定的字体大小。
	 */
	private static void setViewFontSize(View root, int fontSize){
		// Only leaf views are resized; a ViewGroup is just descended into, and any TextView
		// subclass such as a Button is included. setTextSize with a plain number treats the value
		// as scaled pixels.
		if(root instanceof ViewGroup){
			ViewGroup group = (ViewGroup)root;
			int count = group.getChildCount();
			for(int i = 0; i < count; i++){
				setViewFontSize(group.getChildAt(i), fontSize);
			}
		}else{
			if (root instanceof TextView) {
				((TextView) root).setTextSize(fontSize);
			}
		}
	}
	
	/**将给定的时间对象表示成"yyyy-MM-dd"形式的字符串并返回。
	 * 
	 * @param calendar 要转成字符串的时间对象，其值为null也合法。
	 * @return 日期字符串；如果calendar为null，返回空串。
	 */
	public static String dateToString(Calendar calendar){
		String rel = "";
		
		if(calendar == null){
		}else{
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, hence the +1 below; month 2 with day 5 ends as
			// "-03-05" once both parts are padded to two digits.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			
			String sMth = "" + (month + 1);
			
			if(sMth.length() == 1)
				sMth = "0" + sMth;
			
			String sDay = "" + day;
			
			if(sDay.length() == 1)
				sDay = "0" + sDay;
			
			rel = year + "-" + sMth + "-" + sDay;
		}
		return rel;
	}
	
	/**判断参数中给定的字符串是否为一合法电话号码。这里的合法电话号码要求长度为11，全为数字且符合
	 * 移动电话号码的起始规则。<br/>
	 * 
	 * @param account 要判断的电话号码字符串。为null时返回false。<br/>
	 * 
	 * @return true if the input is a legal phone number; otherwise returns false.
	 */
	public static boolean isPhoneNumberLegal(String account){
		boolean rel = true;
		
		if(account == null || account.length() != 11){
			rel = false;
		}else if(!account.matches("^1[3-9][0-9]{9}$")){
			rel = false;
		}
		
		return rel;
	}
	
	/**计算一个文件的MD5值。
	 * 
	 * @param fullPathName 本参数代表文件的全路径名，如果为null将引起异常。
	 * @return 返回16进制形式的MD5值（小写）。<br/>
	 * 如果文件没有找到或不支持MD5算法，将会返回null。
	 */
	public static String getMd5OfFile(String fullPathName){
		String rel = null;
		MessageDigest messageDigest = null;
		
		InputStream inputStream = null;
		try {
			// Reads in 512 KB chunks, so memory use stays fixed however large the file is.
			byte[] buffer = new byte[1024 * 512];
			int len;
			// The stream opens before the digest is requested, so a missing file leaves
			// messageDigest null and the method returns null; an empty file skips the loop and
			// yields the digest of no input.
			inputStream = new FileInputStream(fullPathName);
			messageDigest = MessageDigest.getInstance("MD5");
			while ((len = inputStream.read(buffer)) > 0) {
				//该对象通过使用 update（）方法处理数据  
				messageDigest.update(buffer,0,len);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(messageDigest == null){
			return rel;
		}
		//转换并返回包含16进制字符的字符串
		return toHexString(messageDigest.digest());
	}
	
	private static String toHexString(byte[] b) { 
		char[] hexChar = { 
				'0', '1', '2', '3', '4', '5','6', '7', 
				'8', '9', 'a', 'b', 'c', 'd','e', 'f' 
		}; 
		StringBuilder sb = new StringBuilder(b.length * 2); 
		// Masking with 0xf0 and 0x0f stops the sign of a negative byte leaking into the index;
		// e.g. byte 0xA7 (-89) gives index 10 then 7, appending "a7", so a 16-byte MD5 becomes 32
		// lowercase characters.
		for (int i = 0; i < b.length; i++) { 
			//高位和低位分别取出转换成16进制字符
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]); 
			sb.append(hexChar[b[i] & 0x0f]); 
		} 
		return sb.toString(); 
	} 

	
	/**用户信息管理(查询、修改)错误码类型:
	 * 1016,1017,1018,1019，1020,1021,1023,1024,1025
	 * @param getErrcode 请求检查的错误代码
	 * @return Return true if errocde is between 1016 - 1025,except 1022.Otherwise return false.
	 */
	public static Boolean isUserinfoErrCode(String getErrcode) {
		// 用户信息管理(查询、修改)错误码1016-1025
		if (!getErrcode.equals("1016")//
				&& !getErrcode.equals("1017")//
				&& !getErrcode.equals("1018")//
				&& !getErrcode.equals("1019")//
				&& !getErrcode.equals("1020")//
				&& !getErrcode.equals("1021")//
				// 不含1022
				&& !getErrcode.equals("1023")//
				&& !getErrcode.equals("1024")//
		&& !getErrcode.equals("1025")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**找回密码错误码类型:
	 * 1006
	 * @param getErrcode 请求检查的错误代码
	 * @return Return true if errocde is 1006.Otherwise return false.
	 */
	public static Boolean isChangePWDErrcode(String getErrcode) {
		// As in the other code checks, equals is invoked on getErrcode itself, so a null code
		// throws NullPointerException rather than returning false.
		if(getErrcode.equals("1006")){
			return true;
		} else {
			return false;
		}
	}
	
	/**服务接口相关返回错误码、短消息验证码(服务密码相关返回错误码)
	 * 1007,1009,1010,1011,1026,1027,1033
	 * @param getErrcode 请求检查的错误代码
	 * @return Return true if errocde is 1007,1009,1010,1011,1026,1027,1033.Otherwise return false.
	 */
	public static Boolean isSerPhoneErrcode(String getErrcode) {
		// The code is matched against the set 1007, 1009, 1010, 1011, 1026, 1027 and 1033; any
		// other string, including one with surrounding spaces, returns false.
		if (!getErrcode.equals("1026")//
				&& !getErrcode.equals("1009") && !getErrcode.equals("1010")
				&& !getErrcode.equals("1007")
				&& !getErrcode.equals("1011")// 处理短消息验证码、注册短消息验证码
				&& !getErrcode.equals("1026") && !getErrcode.equals("1027")//
				&& !getErrcode.equals("1033")) {
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * Streams an HTTP response body into a local file; both public entry points share the private
	 * download method and differ only in the start offset they pass.
	 */
	public static class Download {
		/**下载文件对外接口，从文件开头处写入下载内容。如果下载中断后，用户想要继续接着上次中断的地方下载请用自动续传方法。
		 * @param source 下载文件的地址。如果为null或为空串将导致其下载失败。
		 * @param fileNameBeSaved 文件下载到哪儿去。请传参数全路径地址。
		 * @return true if download succeeded; false if download failed.
		 */
		public static boolean downloadNotResume(String source, String fileNameBeSaved){
			return download(source, fileNameBeSaved, 0);
		}
		
		/**下载文件对外接口。如果已经下载了一部分要续传的情况，请使用本函数。<br/>
		 * 续传的起始位置为本地已有文件的长度。
		 * @param source 下载文件的地址
		 * @param fileNameBeSaved 文件下载到哪儿去
		 * @return true if download succeeded; false if download failed.
		 */
		public static boolean downloadAutoResume(String source, String fileNameBeSaved){
			File file = new File(fileNameBeSaved);
			// A missing file has length 0, so auto-resume on a fresh path behaves the same as
			// downloadNotResume.
			return download(source, fileNameBeSaved, file.length());
		}
		
		/**下载接口函数，本接口根据指定地址和保存名称下载文件，从指定位置开始写入本地文件。
		 * 
		 * @param source 下载源地址。<br/>如果为null或空串将导致下载失败。
		 * @param fileNameBeSaved 文件下载目的位置。<br/>如果为空串将导致下载失败。
		 * @param beginPos 续传的起始字节位置，为0则从头下载。
		 * @return true if download succeeded; false if download failed.
		 */
		private static boolean download(String source, String fileNameBeSaved, long beginPos){
			RandomAccessFile theFile = null;
			URL url = null;
			boolean reciveIsSucc = false;
			HttpURLConnection connection = null;
			InputStream si = null;
			try {
				theFile = new RandomAccessFile(fileNameBeSaved, "rw");
				// Positions the write pointer at beginPos before any network work, and the Range
				// header below asks the server for bytes from that same offset, e.g.
				// "bytes=1000-".
				theFile.seek(beginPos);
				url = new URL(source);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Range", "bytes=" + beginPos +	"-");
				connection.connect();
				
				int responseCode = connection.getResponseCode();
				// Integer division keeps only the hundreds digit: 200 and 206 give 2 and pass,
				// while 416 gives 4 and the method returns false without changing the file's
				// length.
				if (responseCode / 100 != 2) {
					Log.i("self update", "error: response code is not between 200 - 300. " + "Response code is: " + connection.getResponseCode());
					return reciveIsSucc;
				}
				// drop what lies past the start, or all of it when a 200 reply ignored the Range
				theFile.setLength(responseCode == HttpURLConnection.HTTP_OK ? 0 : beginPos);
				// After setLength(0) RandomAccessFile pulls the pointer back to the new end, so a
				// full 200 body is written from offset 0; getContentLength returns -1 when the
				// length is unknown, so only an explicit zero length stops here.
				int fileLength = connection.getContentLength();
				if (fileLength == 0) {
					Log.i("self update", "error: \u6587\u4ef6\u957f\u5ea6\u5c0f\u4e8e1");
					return reciveIsSucc;
				}
				si = connection.getInputStream();
				int recvLen = 0;
				byte[] buffer = null;
				
				// Success is set only when read returns -1 at end of stream; an IOException
				// mid-transfer leaves the bytes received so far in the file and returns false, so
				// a later downloadAutoResume can continue from them.
				while (true) {
					buffer = new byte[1024];
					recvLen = si.read(buffer);
					if (recvLen == -1) {
						reciveIsSucc = true;
						break;
					}
					theFile.write(buffer, 0, recvLen);
				}
				Log.i("self update", "receive " + fileNameBeSaved + " complete");
				
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Both the file and the stream are closed on every path, including the early
				// returns for a bad status or a zero length.
				try {
					if(theFile != null){
						theFile.close();
					}
					if(si != null){
						si.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return reciveIsSucc;
		}
	}
	
	/**
	 * Thin wrappers over java.io.File that report failure by returning null instead of throwing.
	 */
	public static class Filer {
		/**如果给定的文件存在，直接返回其文件对象；否则，创建该文件。
		 * 
		 * @param fullName 文件的全路径名。<br/>
		 * 本函数不处理路径不存在和文件权限问题。如果真如此，文件没有创建成功将返回null。
		 * 
		 * @return 返回给定的文件对象，如果文件不存在且没有创建成功返回null。
		 */
		public static File createFileIfNotExists(String fullName){
			File rel = new File(fullName);
			boolean isSucc = true;
			try {
				// An existing entry is returned without further checks; only a false result from
				// createNewFile turns the result into null.
				if(!rel.exists()){
					isSucc = rel.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!isSucc){
				rel = null;
			}
			return rel;
		}
		/**创建一个给定的目录，如果目录已经存在，返回其目录对象；否则，创建该目录。
		 * 
		 * @param fullName 目录的全路径名。
		 * 本函数不处理路径不存在和权限问题。如果真如此，文件夹没有创建成功将返回null。
		 * 
		 * @return 返回给定的目录对象。如果目录不存在且没有创建成功返回null。
		 */
		public static File createDirIfNotExists(String fullName){
			File rel = new File(fullName);
			boolean isSucc = true;
			if(!rel.exists()){
				// mkdir creates only the last path element, so a missing parent makes it fail and
				// the method returns null.
				isSucc = rel.mkdir();
			}
			if(isSucc){
				rel.setExecutable(true);
				rel.setReadable(true);
				rel.setWritable(true);
				
				// 再用chmod命令把目录权限设为755
				try {
					// waitFor blocks until chmod exits, so the mode is applied before the File is
					// returned; chmod's exit status is not read, and failures to start it are only
					// printed.
					Runtime.getRuntime().exec(new String[]{"chmod", "755", rel.getAbsolutePath()}).waitFor();
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!isSucc){
				rel = null;
			}
			return rel;
		}
		/**遍历给定文件夹下所有指定后缀的文件。
		 * <br/>如果文件夹不存在，将返回null。
		 * 
		 * @param endWith 文件的后缀。若为null，则返回一个长度为0的数组；若为空串，则返回文件夹下所有文件。
		 * @param directoryName 文件所存在的文件夹。若为null或为空串，则返回一个长度为0的数组。
		 * @return 将返回筛选后的文件组成的数组。如果没有符合条件的，将返回 长度为0的数组。
		 */
		public static File[] findFilesEndWith(final String endWith, String directoryName){
			File[] rel = null;
			if(endWith == null || directoryName == null || directoryName.length() <= 0){
				rel = new File[0];
			}else{
				File file = new File(directoryName);
				// listFiles returns null when the path is not a readable directory, so callers can
				// get null as well as an empty array; an empty endWith matches every name, since
				// every string ends with "".
				rel =file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(endWith);
					}
			    });
			}
			return rel;
		}

	}
	
	public static class SdCard {
		/**获取SD根路径。<br/>如果没有挂载SD卡或挂载状态不可用，统一返回null。
		 * @return 返回SD卡路径，如果SD卡挂载状态不可用，将返回null。
		 */
		public static String getPath(){
			File sdDir = null;
			// Only the MEDIA_MOUNTED state counts; read-only mounts and every other state give
			// null.
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			if(sdCardExist)   
			{                               
				sdDir = Environment.getExternalStorageDirectory();//获取根目录
			}
			return sdDir == null ? null : sdDir.toString();
		}
		/**返回当前SD卡的空闲的字节数。
		 * 
		 * @return 单位为字节（byte）的空闲大小。如果没有挂载SD卡将返回-1。
		 */
		public static long getFreeSpaceInBytes(){
			long rel = -1;
			String path = getPath();
			if(path == null || path.length() <= 0){
			}else{
				StatFs statfs = new StatFs(path);
				long blocSize = statfs.getBlockSize();
				long availaBlock = statfs.getAvailableBlocks();
				// Both factors are long, so large cards do not overflow; e.g. 4096-byte blocks
				// times 1,000,000 free blocks is 4,096,000,000 bytes, beyond the int range.
				rel = blocSize * availaBlock;
			}
			
			return rel;
		}
	}
	
	/**
	 * Fetches the update description and reads single values out of it; the string returned by
	 * recvAppVerDesc is the input getValueOfUpdate expects.
	 */
	public static class SelfUpgrade {
		/**接收 一个应用的版本描述字符串。
		 * 请求参数和返回内容都经过ThreeDes加解密。如果返回的code不通过，将打印日志。<br/>
		 * 
		 * @param url 用于向服务器索取应用版本描述信息的地址。
		 * @param reqJsonObjStr 请求的数据信息，这是一个json格式的字符串。
		 * @return 用于描述当前app应用版本信息的字符串（已解密）。<br/>
		 * 如果服务器没有返回数据，将返回空串；如果返回的数据中没有code或code的值不为"00000"，将返回null。
		 * @throws JSONException 
		 * @throws IOException 
		 * @throws ParseException 
		 */
		public static String recvAppVerDesc(String url, String reqJsonObjStr) throws ParseException, IOException, JSONException{
			// The request JSON is passed through ThreeDes.encryptCode and appended directly as the
			// value of the json query parameter.
			String connString = url + "?json=" + ThreeDes.encryptCode(reqJsonObjStr);
			String rel = null;
			
			
			JsonConn jconn = new JsonConn();
			String encryptedJsonStr = jconn.recvJsonStrBySyncGet(connString);
			
			// Three outcomes: no reply gives "", a reply whose code is missing or differs gives
			// null, and only a passing code returns the text from ThreeDes.decryptCode; text that
			// is not valid JSON throws JSONException to the caller.
			if(encryptedJsonStr == null){
				rel = "";
			}else{
				rel = ThreeDes.decryptCode(encryptedJsonStr);
				JSONObject wholeResposeJsonObj = new JSONObject(rel);
				if(wholeResposeJsonObj.has(Consts.SelfUpdate.CODE_SERV_JSON_KEY) && 
						Consts.SelfUpdate.CODE_SERV_JSON_VALUE.equals(wholeResposeJsonObj.getString(Consts.SelfUpdate.CODE_SERV_JSON_KEY))){
					Log.i("qxdev self update", "app description: " + rel);
				}else{
					Log.i("qxdev self update", "\u81ea\u5347\u7ea7\u65f6\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef(\u6ca1\u6709code\u6216code\u4e0d\u901a\u8fc7)");
					
					rel = null;
				}
			}
			
			return rel;
		}
		
		/**从服务器反馈回来的 升级描述信息json串中，提取一个特定的value。
		 * @param getKey 要获得的key。
		 * @param appDescOnServ 服务器上对于app应用的描述，通过该信息找到指定getKey的值。
		 * @return 获得的指定key的值。<br/>
		 * 如果目前没有这项 ，将返回一个空串。<br/>
		 * 若服务器返回的字符串无法转成json或没有appVersion项，将抛出异常。
		 * @throws JSONException 
		 */
		public static String getValueOfUpdate(String getKey, String appDescOnServ) throws JSONException{
			String rel = "";
			
			JSONObject serJO = new JSONObject(appDescOnServ);
			// getJSONObject throws JSONException when the top-level object lacks that key, whereas
			// a missing getKey inside it only yields "".
			JSONObject appDescription = serJO.getJSONObject(Consts.SelfUpdate.APPVER_SERV_JSON_OBJ_KEY);
			rel = appDescription.has(getKey) ? appDescription.getString(getKey) : "";
			
			return rel;
		}
	}//>>public static class SelfUpgrade的结束。
	
}
