/*
 * Wraps calls to .NET ASMX SOAP services through ksoap2. Each public method builds a SoapObject
 * for one remote operation, adds its named parameters (most include the phone number from
 * Setting.GetPhoneNumber), wraps it in a SOAP 1.1 envelope and posts it with HttpTransportSE to
 * Setting.WebRoot plus the service file name. The methods share no state, since each builds its
 * own envelope and transport, so they can be called in any order. The response body comes back as
 * a string, or as an int through Setting.parseInt. Failures become an empty string or 0 rather
 * than being thrown, except that three string methods let runtime exceptions through.
 */
package com.ralbetro.mobiletool;

import android.content.Context;

import com.ralbetro.Setting;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {

	/**
	 * Sends the device's phone number and returns the reply as whatever the response's toString
	 * gives, with no parsing here.
	 */
	public String GetServerTime(Context context) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "TimeService.asmx";
		//要调用的webService的方法名。
		String methodName="GetServerTimeWithMobileNum";
		// The SOAPAction value is the namespace followed by the method name, which is how ASMX
		// services pick the operation, so it must change together with methodName.
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		// Any exception from the HTTP call, the XML parsing or a SOAP fault is swallowed, so an
		// empty result covers a failed call as well as a null response body.
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
		}catch (Exception e){
		}
		return ret;
	}

	/**
	 * Takes no Context and no parameters, so the request body carries only the operation name.
	 */
	public String GetVersion() {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UpdateService.asmx";
		//要调用的webService的方法名。
		String methodName="GetAndroidVersion";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
		}catch (Exception e){
		}
		return ret;
	}
	
	/**
	 * Posts the SystemInfo text as given, together with the phone number, and returns the reply as
	 * text, which is empty on any failure.
	 */
	public String UpdateSystemInfo(Context context, String SystemInfo) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="UpdateSystemInfo";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		rpc.addProperty("SystemInfo",SystemInfo); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
		}catch (Exception e){
		}
		return ret;
	}

	/**
	 * Sends the phone number, user name and password to UserSingleLogin and returns the reply
	 * text.
	 */
	public String GetUserInfo( Context context, String UserName, String Password) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="UserSingleLogin";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		rpc.addProperty("UserName", UserName); 
		rpc.addProperty("Password", Password); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		// Unlike the methods above, only the checked ksoap2 exceptions are caught here. An
		// IOException or XmlPullParserException from the call returns the still-empty ret, and a
		// SoapFault from getResponse leaves ret empty, while a RuntimeException reaches the
		// caller.
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
		}catch (IOException e){
			if (ret.equals(""))
				return "";
		}catch (XmlPullParserException e){
			return ret;
		}
		try{
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
			else if (ret.equals(""))
				ret = "";
		}catch (SoapFault e){
			if (ret.equals(""))
				ret = "";
		}
		return ret;
	}

	/**
	 * Sends the city name with the phone number and Setting.GetDeviceInfo, and handles failures
	 * the same way as GetUserInfo.
	 */
	public String GetWeather( Context context, String CityName) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "WeatherService.asmx";
		//要调用的webService的方法名。
		String methodName="GetWeatherWithDeviceInfo";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("cityName", CityName); 
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		rpc.addProperty("DeviceInfo", Setting.GetDeviceInfo(context)); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
		}catch (IOException e){
			if (ret.equals(""))
				return "";
		}catch (XmlPullParserException e){
			return ret;
		}
		try{
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
			else if (ret.equals(""))
				ret = "";
		}catch (SoapFault e){
			if (ret.equals(""))
				ret = "";
		}
		return ret;
	}
	
	/**
	 * Only the phone number is sent, and the reply text comes back unparsed, under the same
	 * exception rules as GetUserInfo.
	 */
	public String UpdateActiveStatus( Context context) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="UpdateActiveStatus";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		String ret ="";
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
		}catch (IOException e){
			if (ret.equals(""))
				return "";
		}catch (XmlPullParserException e){
			return ret;
		}
		try{
			if (envelope.getResponse() != null)
				ret = envelope.getResponse().toString();
			else if (ret.equals(""))
				ret = "";
		}catch (SoapFault e){
			if (ret.equals(""))
				ret = "";
		}
		return ret;
	}
	
	/**
	 * Returns the reply converted with Setting.parseInt. The value 0 stands for a failed call or a
	 * null response, as well as for a server reply that parses to 0.
	 */
	public int UpdatePassword(  Context context, String UserName, String OldPassword, String Password) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="UpdatePasswordByBase64";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		rpc.addProperty("userName", UserName); 
		rpc.addProperty("oldPassWord", OldPassword); 
		rpc.addProperty("passWord", Password); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		int ret = 0;
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = Setting.parseInt(envelope.getResponse().toString());
		}catch (Exception e){
		}
		return ret;
	}

	/**
	 * Needs no Context and no phone number: only the e-mail address and a language flag are sent,
	 * and the int reply follows the same 0-on-failure rule as UpdatePassword.
	 */
	public int FindPassword(String email) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="FindPassword";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("email",email); 
		// The flag is the inverse of Setting.IsEnglish and is sent as a boolean property, so with
		// IsEnglish false the server receives true.
		rpc.addProperty("isChinese", !Setting.IsEnglish); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		int ret = 0;
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = Setting.parseInt(envelope.getResponse().toString());
		}catch (Exception e){
		}
		return ret;
	}
	
	/**
	 * Sends the phone number plus six credential and profile strings exactly as passed, with
	 * Birthday not reformatted here, and returns the parsed int reply, or 0 on any exception.
	 */
	public int UpdateInfomation(  Context context, String UserName, String Password, String Sex, String NickName, String Birthday, String Introduce) {
		//namespace（名称空间），要与网站上的一致，最后加上/。
		String nameSpace="http://tempuri.org/";

		String url=Setting.WebRoot + "UserService.asmx";
		//要调用的webService的方法名。
		String methodName="UpdateInfomationByBase64";
		String serviceURL = nameSpace + methodName;

		final SoapObject rpc=new SoapObject(nameSpace, methodName); 
		//添加服务器需要的参数
		rpc.addProperty("MobileNum",Setting.GetPhoneNumber(context)); 
		rpc.addProperty("UserName", UserName); 
		rpc.addProperty("Password", Password); 
		rpc.addProperty("Sex", Sex); 
		rpc.addProperty("NickName", NickName); 
		rpc.addProperty("Birthday", Birthday); 
		rpc.addProperty("Introduce", Introduce); 
		//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.bodyOut = rpc;
		//设置是否调用的是.Net开发的WebService
		envelope.dotNet = true; 
		//创建HttpTransportSE对象，参数为WebService服务地址。
		HttpTransportSE ht=new HttpTransportSE(url); 
		//调试
		ht.debug = true;
		int ret = 0;
		try{
			//使用call方法调用WebService方法
			ht.call(serviceURL,envelope); 
			if (envelope.getResponse() != null)
				ret = Setting.parseInt(envelope.getResponse().toString());
		}catch (Exception e){
		}
		return ret;
	}
}
