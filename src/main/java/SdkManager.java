/*
 * Bridges the Cocos2d-x JavaScript layer and the ZSwanCore platform SDK. Script calls arrive at
 * messageFromJs and are dispatched by name in requestFunc, and each action is posted to the
 * activity's UI thread before ZSwanCore is called. SDK results come back through the listener
 * registered in intmayiSdk. That listener forwards them to script through sendFunc, tagged with
 * the LocalMsg codes and evaluated on the GL thread. intmayiSdk must run first, since its init
 * callback sets the shared isexit flag and the activity's exit-layer and init-success fields.
 */
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
	/**
	 * Copied from the isexit entry of the init result bundle and mirrored into
	 * AppActivity.sIsShowExitLayer as 1 or 0.
	 */
	static boolean isexit = false;
	/**
	 * Codes passed as the first argument of NativeToJs so the script can tell which SDK result
	 * arrived; the account-switch code is also sent, with empty data, after a logout succeeds.
	 */
	static String LocalMsg_SDK_InitRet = "9100000";
	static String LocalMsg_SDK_LoginRet = "9100001";
	static String LocalMsg_SDK_PayRet = "9100002";
	static String LocalMsg_SDK_AccountSwitchRet = "9100003";
	/**
	 * Converts the script's order JSON into the key names ZSwanCore.pay reads, renaming some
	 * fields, for example goodsName to goodName, role to rolename and exInfo to pext. Every key is
	 * read with getString, so one missing field throws JSONException to the caller before any
	 * payment is queued. The result arrives later in payCallback.
	 */
	public static void Recharge(final String json) throws JSONException{
		Log.d("CZXZ", "domayiSdkPay!!!!!!!!!");
		JSONObject jsondata = new JSONObject(json);
		final HashMap infos = new HashMap();
		infos.put("gameOrder", jsondata.getString("gameOrder"));
		infos.put("server", jsondata.getString("server"));
		infos.put("money", jsondata.getString("money"));
		infos.put("goodsId", jsondata.getString("goodsId"));
		infos.put("goodName", jsondata.getString("goodsName"));
		infos.put("gooddescribe", jsondata.getString("goodsDes"));
		infos.put("goodsNum", jsondata.getString("goodsNum"));
		infos.put("roleLevel", jsondata.getString("roleLevel"));
		infos.put("rolename", jsondata.getString("role"));
		infos.put("roleid", jsondata.getString("roleId"));
		infos.put("serverName", jsondata.getString("serverName"));
		infos.put("pext", jsondata.getString("exInfo"));
		infos.put("vipLevel", jsondata.getString("vipLevel"));
		// The map is built on the calling thread and only then handed to the UI thread, where
		// every ZSwanCore call in this class is made.
		AppActivity.sGameClient.runOnUiThread(new Runnable() {
			public void run() {
				ZSwanCore.getInstance().pay(AppActivity.sGameClient, infos);
			}
		});
	}
	
	public static void clearWelcomeImage(){
		AppActivity.clearWelcomeImage();
	}
	/**
	 * Returns the flag as text: "1" when sIsShowExitLayer is positive and "0" otherwise.
	 */
	public static String getIsShowExitLayer(){
		Log.v("CZXZ", "get client sIsShowExitLayer through jni" + AppActivity.sIsShowExitLayer);
		if(AppActivity.sIsShowExitLayer > 0) {
			return "1";
		}
		else {
			return "0";
		}
	}
	
	public static String getMaYiKpid() {
		Log.v("CZXZ", "get client sKpid through jni" + AppActivity.sKpid);
		return AppActivity.sKpid;
	}
	/**
	 * Registers the one listener that handles every SDK result used in this class: init, login,
	 * account switch, logout, pay and exit.
	 */
	public static void intmayiSdk (){
		AppActivity.sGameClient.runOnUiThread(new Runnable() {
			public void run() {
				ZSwanCore.getInstance().init(AppActivity.sGameClient, "", new TgPlatFormListener() {
					// On success the floating ball is shown, and uid and token are sent joined by
					// a comma; for example, uid 42 and token abc give "42,abc". On failure a
					// logout is requested instead.
					public void ChangeAccountCallback(int code, Bundle bundle) {
						if (code == 1) {
							showOrhHideFolatcent("1");
							System.out.println("切换账号成功" + bundle.getString("uid"));
							String uidAndToken  = bundle.getString("uid")+","+bundle.getString("token");
							sendFunc(LocalMsg_SDK_AccountSwitchRet, uidAndToken);
						}else {
							System.out.println("切换账号失败");
							mayiSdkonLogout(0);
						}
					}

					public void ExitCallback(int code, Bundle bundle) {
						if (code == 1) {
							System.out.println("退出成功");
							showOrhHideFolatcent("0");
							// Finishing the activity does not end the process, so the process is
							// killed right after finish.
							AppActivity.sGameClient.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							System.out.println("退出失败");
						}
					}

					public void InitCallback(int code, Bundle bundle) {
						System.out.println("----------初始化完成");
						// On failure, init is started again at once from inside the callback, so
						// it repeats until code 1 arrives.
						if (code == 1) {
							AppActivity.mSdkInitSuccess = true;
							isexit = bundle.getBoolean("isexit");
							// isexit true leaves sIsShowExitLayer at 1; false resets it to 0,
							// which getIsShowExitLayer reports as "0".
							AppActivity.sIsShowExitLayer = 1;
							if(!isexit){
								AppActivity.sIsShowExitLayer = 0;
							}
							sendFunc(LocalMsg_SDK_InitRet, "");
							System.out.println("初始化成功  111"+isexit+AppActivity.sIsShowExitLayer);
						}else {
							System.out.println("初始化失败");
							intmayiSdk();
						}
					}

					public void LoginCallback(int code, Bundle bundle) {
						if (code == 1) {
							System.out.println("登陆成功" + bundle.getString("uid"));
							System.out.println("bundle"+bundle.toString());
							System.out.println("返回数据："+bundle.getString("uid")+"   "+bundle.getString("token"));
							showOrhHideFolatcent("1");
							String uidAndToken  = bundle.getString("uid")+","+bundle.getString("token");
							sendFunc(LocalMsg_SDK_LoginRet, uidAndToken);
						}else {
							System.out.println("登陆失败");
							// A failed login opens the login flow again rather than reporting the
							// failure to script.
							lanvaDexLogin(0);
						}
					}


					public void LoginOutCallback(int code, Bundle bundle) {
						if (code == 1){
							System.out.println("注销成功");
							sendFunc(LocalMsg_SDK_AccountSwitchRet, "");
						}else{
							System.out.println("注销失败");
						}
					}
					
					public void payCallback(int code,Bundle bundle) {
						if (code == 1){
							System.out.println("支付成功");
							sendFunc(LocalMsg_SDK_PayRet, "");
						}else{
							System.out.println("支付失败");
						}
					}
				});
			}
		});

	}
	public static void lanvaDexExitGame() {
		AppActivity.sGameClient.runOnUiThread(new Runnable() {
			public void run() {
				if (!isexit){
				ZSwanCore.getInstance().exitGame(AppActivity.sGameClient);
				}else{
					ZSwanCore.getInstance().exitGame(AppActivity.sGameClient);
				}
			}
		});
	}
	public static void lanvaDexLogin(final int id){
		Log.v("CZXZ", "lanvaDexLogin---" );
		AppActivity.sGameClient.runOnUiThread(new Runnable() {
			public void run() {
				ZSwanCore.getInstance().login(AppActivity.sGameClient);
			}
		});
	}
	/**
	 * typeId picks the event name: 1 loginServerBefore, 2 loginServer, 3 createRoleInfo, 4
	 * postRoleLevel, 5 enterGameView. Any other value sends nothing. Every field is read before
	 * the runnable is queued, so missing or badly typed input throws here and nothing is sent.
	 */
	public static void lanvaDexRecordUserRole(final String json) throws JSONException {
		
		System.out.println("mayiSdkRecordUserRoleroleName++++++++++++++"+json);
		JSONObject jsondata = new JSONObject(json);
		final HashMap infos = new HashMap();
		
		infos.put("serverId", jsondata.getString("server"));
		infos.put("serverName", jsondata.getString("serverName"));
		infos.put("roleid",jsondata.getString("roleId"));
		infos.put("rolename",jsondata.getString("roleName"));
		infos.put("roleLevel", jsondata.getString("roleLevel"));
		infos.put("roleCTime",jsondata.getString("createRoleTime"));
		infos.put("roleLevelMTime", jsondata.getString("changeTime"));
		infos.put("vip",jsondata.getString("vip"));
		final int iType = jsondata.getInt("typeId");

		
		AppActivity.sGameClient.runOnUiThread(new Runnable() {
			public void run() {
				switch (iType) {
				case 1:
					ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", infos);
					break;
				case 2:
					ZSwanCore.getInstance().sendInfoAboutGame("loginServer", infos);
					break;
				case 3:
					ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", infos);
					break;
				case 4:
					ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", infos);
					break;
				case 5:
					ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", infos);
				default:
					break;
				}
			}

		});
	}	
	/**
	 * The result arrives in LoginOutCallback, which on success sends the account-switch code with
	 * empty data.
	 */
	public static void mayiSdkonLogout(final int id){
    	AppActivity.sGameClient.runOnUiThread(new Runnable() { 
    		public void run() { 
    			ZSwanCore.getInstance().zhuxiao(AppActivity.sGameClient);
    		} 
    	});
	}
	
	public static void messageFromJs(String funcName,String param) throws JSONException{
		requestFunc(funcName, param);
	}
	
	/**
	 * Matches funcName exactly and case-sensitively, and unknown names are only logged. param is
	 * read only by pay and report. A null funcName throws NullPointerException at the first
	 * equals.
	 */
	public static void requestFunc(String funcName,String param) throws JSONException{
		System.out.println("requestFunc funcName , param "+funcName+param);
		if (funcName.equals("init")){
			System.out.println("init");
			intmayiSdk();
		}else if (funcName.equals("login")) {
			System.out.println("login");
			lanvaDexLogin(10);
		}else if (funcName.equals("logout")) {
			System.out.println("logout");
			mayiSdkonLogout(0);
		}else if (funcName.equals("pay")) {
			System.out.println("pay");
			Recharge(param);	
		}else if (funcName.equals("report")) {
			System.out.println("report");
			lanvaDexRecordUserRole(param);
		}else if (funcName.equals("lanvaDexExitGame")) {
			System.out.println("lanvaDexExitGame");
			lanvaDexExitGame();
		}else {
			System.out.println("unknown name");
		}
	}
	
	/**
	 * Builds a call to the script function NativeToJs and evaluates it on the GL thread, where the
	 * script engine runs. For example, msgCode 9100001 with data 42,abc gives
	 * NativeToJs("9100001", "42,abc"). A null data becomes the text null inside the quotes.
	 */
	public static void sendFunc(final String msgCode,String data)
    {
    	// escape the data so it stays inside the JS string literal
    	String safeData = data == null ? null : data.replace("\\", "\\\\").replace("\"", "\\\"");
    	final String jsCall = "NativeToJs(\"" + msgCode + "\", \"" + safeData + "\")";  
    	AppActivity.sGameClient.runOnGLThread(
    		new Runnable() { 
    			public void run() { 
    				Cocos2dxJavascriptJavaBridge.evalString(jsCall); 
    			} 
    	});  
    	// These logs can print before evalString has run, because the call is only queued.
    	System.out.println("sendFunc:" + jsCall);
    	System.out.println("sendFunc end");
    }
	
	public static void setLeBianResExtracting(boolean flag) {
		setResExtracting(AppActivity.sGameClient, flag);
	}
	
	/**
	 * Looks up LebianSdk by name at run time, so the app needs that class only when this is
	 * called. Any failure, including a missing class or method, is caught and only logged. The
	 * class object is passed as the receiver, which invoke ignores when the method is static.
	 */
	public static void setResExtracting(Context context, boolean extracting) {
        try {
            Class<?> lebianJarClass =
                    Class.forName("com.excelliance.lbsdk.LebianSdk");
            Method method = lebianJarClass.getDeclaredMethod("setResExtracting",
                    Context.class, boolean.class);
            method.invoke(lebianJarClass, context, extracting);
            Log.v("LEBIAN", "setResExtracting...");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("LEBIAN", "setResExtractingCatch...");
        }
    }
	
	
	/*圆球显示和隐藏*/
	public static void showOrhHideFolatcent(String ifShow){
		System.out.println("showOrhHideFolatcent "+ifShow);
		// Any value other than exactly "1", including "0", hides the ball; a null throws.
		if (ifShow.equals("1")) {
			AppActivity.sGameClient.runOnUiThread(new Runnable() {
				public void run() {
					ZSwanCore.getInstance().showFolatcent();
				}
			});
		}else{
			AppActivity.sGameClient.runOnUiThread(new Runnable() {
				public void run() {
					ZSwanCore.getInstance().hideFolatcent();
				}
			});
		}
	}
}
