/*
 * Looks up carrier pay codes in the "kengpay.config" asset, which is reread on every lookup. init
 * must supply the context first. The file is parsed as JSON, and if that fails it is passed
 * through RUtils.Decrypt and parsed again. The top level is keyed by carrier name, and each
 * carrier holds entries keyed by channel number. If both attempts fail, _payJson keeps its
 * previous value.
 */
package cymezo.dorletor.pay;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import cymezo.dorletor.general.RUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCodeManager {
	private static JSONObject _payJson;
	private static Context _context;
	
	/**
	 * Reads the whole asset into a buffer sized by available().
	 */
	private static  void update() throws IOException
	{
		 // open the file for reading
        InputStream instream = _context.getResources().getAssets().open("kengpay.config");
        //获取文件的字节数  
        int lenght = instream.available();  
        //创建byte数组  
        byte[] buffer = new byte[lenght];  
        //将文件中的数据读到byte数组中  
        instream.read(buffer);   
        String json=new String(buffer,"utf-8");
        try{
        	_payJson=new JSONObject(json);
        }catch (JSONException e) {
			try {
				// Fallback for a config stored encrypted.
				_payJson=new JSONObject(RUtils.Decrypt(json));
			} catch (Exception e1) {
				Log.e("CymeZo", "支付代码配置文件无效");
			}
		}
	}
	
	/**
	 * Returns null when the file can't be read, the carrier is absent or the channel entry is
	 * missing.
	 */
	public static JSONObject getObjectPayCode(String payCompany,int payChannel)
	{
		try {
			update();
		} catch (IOException e1) {
			Log.e("CymeZo", "支付代码配置文件读取失败");
			return null;
		}
		try {
			
			if(_payJson.has(payCompany))
			{
				JSONObject codes = _payJson.getJSONObject(payCompany);
				return codes.getJSONObject(String.valueOf(payChannel));
			}
			else
			{
				Log.e("CymeZo", payCompany+"_"+payChannel+"_"+"支付代码无法获取");
			}
		} catch (JSONException e) {
			Log.e("CymeZo", payCompany+"_"+payChannel+"_"+"支付代码无法获取");
		}
		return null;
	}
	/**
	 * Returns "error pay code" for lookup failures, but null when the file can't be read.
	 */
	public static String getStringPayCode(String payCompany,int payChannel)
	{
		try {
			update();
		} catch (IOException e1) {
			Log.e("CymeZo", "支付代码配置文件读取失败");
			return null;
		}
		try {
			
			if(_payJson.has(payCompany))
			{
				JSONObject codes = _payJson.getJSONObject(payCompany);
				return codes.getString(String.valueOf(payChannel));
			}
			else
			{
				Log.e("CymeZo", payCompany+"_"+payChannel+"_"+"支付代码无法获取");
			}
		} catch (JSONException e) {
			Log.e("CymeZo", payCompany+"_"+payChannel+"_"+"支付代码无法获取");
		}
		return "error pay code";
	}
	
	/**
	 * Telecom entries are objects, while MM and Unicom entries are plain strings.
	 */
	public static JSONObject getTelecomPayCode(int payChannel)
	{
		return getObjectPayCode("Telecom",payChannel);
	}
	public static String getMMPayCode(int payChannel)
	{
		return getStringPayCode("MM",payChannel);
	}
	public static String getUnicomPayCode(int payChannel)
	{
		return getStringPayCode("Unicom",payChannel);
	}
	public static JSONObject getObjectPayData(String payCompany)
	{
		JSONObject obj=null;
		try {
			update();
		} catch (IOException e1) {
			Log.e("CymeZo", "支付代码配置文件读取失败");
			return null;
		}
		try {
			obj = _payJson.getJSONObject(payCompany);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Reverse lookup of the channel whose "alias" equals key; for example {"3":{"alias":"gold"}}
	 * with key "gold" returns 3. Entries without an alias are skipped, and 0 means no match or an
	 * unreadable file.
	 */
	public static int getObjectPayID(String payCompany,String key){
		try {
			update();
		} catch (IOException e1) {
			Log.e("CymeZo", "支付代码配置文件读取失败");
			return 0;
		}
		JSONObject json=getObjectPayData(payCompany);
		Iterator<String> iterator =json.keys();
		while (iterator.hasNext()) { 
			String id=iterator.next();
			try {
				JSONObject payCode=json.getJSONObject(id);
				if(payCode.getString("alias").equals(key)){
					return Integer.parseInt(id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return 0;
 	}
	/**
	 * Must run before any lookup, since update reads assets through this context.
	 */
	public static void init(Context context){
		_context=context;	
	}
}
