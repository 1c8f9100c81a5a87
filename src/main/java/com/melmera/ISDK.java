/*
 * Bridges a Unity game and the ISDK platform library, passing results to the Unity object
 * "SDKManager" through UnitySendMessage. Control runs from GetPermission to IsdkInit once the SD
 * card permission succeeds, then to GetAccountToken whether init succeeds or fails, and then to
 * SendToken once the token JSON parses. Static fields hold the MainActivity reference, the cached
 * uid and token, and the Google and Facebook open ids; SetId and the bind, unbind and switch
 * callbacks overwrite them. GetPermission has to run first, because most methods and the lifecycle
 * overrides pass mainActivity to the platform.
 */
package com.melmera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.adventurers.google.MainActivity;
import com.appsflyer.AppsFlyerLib;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.callback.ISDKStringCallback;
import com.ixraro.isdk.core.callback.PermissionCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.game.ISDKPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ISDK extends UnityPlayerActivity {

  private static final String TAG = "ISDK________";

  /**
   * Set only in GetPermission. Until then it is null, and every platform call, dialog and toast
   * that uses it receives null.
   */
  static MainActivity mainActivity;

  //本地缓存登陆的useid,Token
  private static String uid = "";
  /**
   * uid and token are filled from the account-token JSON; a successful Google or Facebook switch
   * replaces uid alone.
   */
  private static String token = "";

  /**
   * Open ids per platform. SetId and a successful bind fill them, and a successful unbind resets
   * them to "".
   */
  private static String gpOid = "";
  private static String fbOid = "";
  public String mbiDeviceID;
  /**
   * Only the init success callback sets this to true; the error path leaves it false.
   */
  boolean InitStart = false;

  /**
   * 获取用户权限结果
   *
   * @param isOpen
   */
  public void ISDKisOpen(boolean isOpen) {
    // UnitySendMessage carries only strings, so the flag reaches Unity as "true" or "false".
    UnityPlayer.UnitySendMessage("SDKManager", "Open", String.valueOf(isOpen));
  }

  public void ISDKInit() {
    UnityPlayer.UnitySendMessage("SDKManager", "SDKinit", "123");
  }

  /**
   * 获取权限
   */
  public void GetPermission(MainActivity activity) {
    // Stored before the request so that IsdkInit and all later static calls can reach the
    // activity.
    mainActivity = activity;
    // Texts for the permission dialog: the title, the message, the two button labels and the
    // follow-up authorization prompt.
    Bundle bundle = new Bundle();
    bundle.putString("title", "获取权限申请");
    bundle.putString("leftButton", "退出");
    bundle.putString("msg", "保障您的账号安全，请允许我们获取您的SD卡权限，请打开设备设置界面->HEROES THRONE APP->开启SD卡权限。");
    bundle.putString("rightButton", "设置");
    bundle.putString("rightToAuthMsg", "为保障您的账号安全，请允许我们获取您的SD卡权限。");
    bundle.putString("rightToAuthButton", "去授权");
    ISDKPlatform.getInstance().requestSDCardPermission(mainActivity, bundle, new PermissionCallback() {
      @Override
      public void success() {
        IsdkInit();
      }

      // A denied permission ends here: nothing is sent to Unity and init never starts.
      @Override
      public void error() {
      }
    });

  }

  /*
   * work by : SDK_00
   * Init the iSDK and do something else.
   * 1.Init
   * 2.Get account token
   * 3.GCM Push
   * 4.Prepare Advertise Statistics
   * */
  public void IsdkInit() {
    Bundle bundle = new Bundle();
    // Sets the log name and the production release type, both read by the platform's init.
    bundle.putString(ISDKPlatform.PROTOCOL_MBI_LOG_NAME, "PROJECT_tt_Log");
    bundle.putInt(ISDKPlatform.PROTOCOL_RELEASE_TYPE, ISDKPlatform.PROTOCOL_RELEASE_TYPE_PRODUCTION);
    ISDKPlatform.getInstance().init(mainActivity, bundle, new ISDKCallback<String>() {
      /*
       * 初始化成功回调函数
       */
      public void onSuccess(String s) {
        LogUtil.i(s);
        // Success and error both send the same three event codes and call GetAccountToken, so
        // login goes ahead even when init fails. Only success sets InitStart, registers push and
        // reports to AppsFlyer.
        InitStart = true;
        SendBILog("SDK_00");//init sdk end Get ready

        SendBILog("SDK_01");
        SendBILog("SDK_02");
        GetAccountToken();//获得token

        // Whatever message the push registration returns is shown as a short toast.
        ISDKPlatform.getInstance().callGCM(mainActivity, new ISDKStringCallback<String>() {
          @Override
          public void finish(String msg) {
            Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
          }
        });

        //发送AF数据
        String customerId = ISDKPlatform.getInstance().getMbiDeviceID(mainActivity);

        // The platform's device id serves as the AppsFlyer customer id, both for the tracking call
        // and as the user id.
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(customerId, mainActivity);
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
      }

      /*
       * 初始化失败回调函数
       */
      public void onError(ISDKException e) {
        SendBILog("SDK_00");//init sdk end Get ready
        SendBILog("SDK_01");
        SendBILog("SDK_02");
        GetAccountToken();
      }
    });
  }

  /*
 * work by : SDK_03
 * get account token
 * */
  public void GetAccountToken() {
    SendBILog("SDK_03");//init sdk start log in
    ISDKPlatform.getInstance().getAccountToken(mainActivity, new ISDKCallback<String>() {
      /*
       * {"uid":"","token":""}
       */
      public void onSuccess(String s) {
        try {
          // getString throws if a key is missing. SendToken is then skipped and the parse error
          // appears in a dialog. If only "token" is missing, uid has already been replaced but
          // token keeps its old value.
          JSONObject jsonObject = new JSONObject(s);
          uid = jsonObject.getString("uid");
          token = jsonObject.getString("token");

          SendToken();
        } catch (JSONException e) {
          LogUtil.e(e.getMessage());
          alert(e.getMessage());
        }
      }

      public void onError(ISDKException e) {
        LogUtil.e(e.getMessage());
        // Unity receives only the status code pulled out by ShowError, or "0" when the message is
        // not that JSON.
        UnityPlayer.UnitySendMessage("SDKManager", "Test_LOG", ShowError(e));
      }
    });
  }

  /*
  * work by : SDK_05-06
  * 获取Open Id
  * */
  public static void SetId(String openIds) {

    MainActivity.MainActivity_2.SendAFEvent("sdk_start");
    MainActivity.MainActivity_2.SendAFEvent("app open");

    SendBILog("SDK_05");//get ready head send log in
    // Segment 0 is skipped. For example, "x#google-12#facebook-34" sets gpOid to "12" and fbOid to
    // "34". An id that itself contains "-" keeps only the part before it. A "google" or "facebook"
    // segment with no "-" throws at pair[1]. Unknown platforms are ignored.
    String[] segments = openIds.split("#");
    for (int i = 1; i < segments.length; i++) {
      String[] pair = segments[i].split("-");
      switch (pair[0]) {
        case "google":
          gpOid = pair[1];
          break;
        case "facebook":
          fbOid = pair[1];
          break;
        default:
          break;
      }
    }

    SendBILog("SDK_06");//get open id
  }

  /**
   * Returns "" when the package lookup fails.
   */
  protected String getVersion() {
    String versionName = "";
    PackageManager pm = getPackageManager();
    try {
      versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /*
   * SDK_04
   * 将token等信息传递给Unity
   * */
  public void SendToken() {
    SendBILog("SDK_04");//online end online

    String deviceID = ISDKPlatform.getInstance().getMbiDeviceID(mainActivity);

    // Six fields joined by "#": channel id, token, activity version name, media channel id, device
    // id and SDK version. An empty token still yields an empty field, so the field count stays at
    // six.
    UnityPlayer.UnitySendMessage("SDKManager", "Test_C2SBilingTaken",
        AppInfoUtil.getChannelID() + "#" + token + "#" + mainActivity.mVersionName + "#" + ISDKPlatform.getInstance().getMediaChannelId() + "#" + deviceID + "#" + ISDKPlatform.getInstance().getSDKVersion());
    // Logs the same string with "***" in place of the token.
    Log.e(TAG, AppInfoUtil.getChannelID() + "#" + "***" + "#" + mainActivity.mVersionName + "#" + ISDKPlatform.getInstance().getMediaChannelId() + "#" + deviceID + "#" + ISDKPlatform.getInstance().getSDKVersion());
  }

  /**
   * 弹出提示
   *
   * @param msg
   */
  private void alert(String msg, DialogInterface.OnClickListener... callbacks) {
    // runOnUiThread posts the dialog work so the dialog is built and shown on the UI thread,
    // whichever thread called alert.
    runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(mainActivity);
        dlg.setMessage(msg);

        // With zero listeners, or more than one, the dialog shows a single OK button that does
        // nothing extra. With exactly one, YES runs that listener and NO only dismisses. The token
        // parse error passes none, so it gets OK.
        if (callbacks.length != 1) {
          dlg.setNeutralButton("OK", null);
        } else {
          dlg.setNeutralButton("YES", callbacks[0]);
          dlg.setNegativeButton("NO", null);
        }

        LogUtil.d("Showing alert dialog: " + msg);
        dlg.create().show();
      }
    });
  }

  public void ReStart(String args) {

  }

  /**
   * 绑定账号
   */
  public static void BindPlatForm(String platform) {
    // Only "googleplus" and "facebook" act; any other string does nothing, and a null string
    // throws from the switch.
    switch (platform) {
      case "googleplus":
        BindGoogleAcount();
        break;
      case "facebook":
        BindFacebookAccount();
        break;
      default:
        break;
    }
  }

  public static void UnBindPlatForm(String platform) {
    switch (platform) {
      case "googleplus":
        UnBindGoogleAcount();
        break;
      case "facebook":
        UnBindFacebookAccount();
        break;
      default:
        break;
    }
  }

  /*
   * work by: change UI
   * */
  public static void SendBindIsSucceed(String s) {
    // Payload is "action#platform#result", with the oid added after a successful bind. Action 1
    // means bind and 2 means unbind, e.g. "1#facebook#true#<oid>" or "2#googleplus#false".
    UnityPlayer.UnitySendMessage("SDKManager", "OnSuccessBindChange", s);
  }

  public static void C2S_SendBindIsSucceed(String s) {
    // Sent with "4001" only after a bind whose response parsed.
    UnityPlayer.UnitySendMessage("SDKManager", "SendSucceedToS", s);
  }


  /**
   * @describe 绑定facebook
   */
  public static void BindFacebookAccount() {
    SendBILog("SDK_102");//fb bind start  C2S
    ISDKPlatform.getInstance().bindFacebookAccount(mainActivity, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        try {
          JSONObject object = new JSONObject(s);
          fbOid = object.getString("oid");
          // If the response lacks "oid", neither message reaches Unity, so Unity hears nothing for
          // that bind.
          SendBindIsSucceed("1#facebook#" + "true" + "#" + fbOid);
          C2S_SendBindIsSucceed("4001");//S2S bind sucess
        } catch (JSONException e) {
          LogUtil.e(e.getMessage());
        }
      }

      public void onError(ISDKException e) {
        SendBindIsSucceed("1#facebook#" + "false");
        LogUtil.e(e.getMessage());
        UnityPlayer.UnitySendMessage("SDKManager", "Test_LOG", ShowError(e));
      }
    });
  }

  /**
   * 显示错误信息
   *
   * @param e
   */
  public static String ShowError(ISDKException e) {
    String errorCode = "";
    try {
      // The exception message is parsed as JSON and its "status" value is returned. Any parse
      // failure or missing key yields "0".
      JSONObject object = new JSONObject(e.getMessage());
      errorCode = object.getString("status");

    } catch (JSONException e1) {
      e1.printStackTrace();
      errorCode = "0";
    }
    return errorCode;
  }

  /**
   * @describe 取消绑定facebook账号
   */
  public static void UnBindFacebookAccount() {
    SendBILog("SDK_103");//fb unbind start C2S

    ISDKPlatform.getInstance().unbindFacebookAccount(mainActivity, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        // The cached id is cleared before Unity is told the unbind succeeded.
        fbOid = "";
        SendBindIsSucceed("2#facebook#" + "true");//FB UnBing succeed
      }

      public void onError(ISDKException e) {
        LogUtil.e(e.getMessage());
        UnityPlayer.UnitySendMessage("SDKManager", "Test_LOG", ShowError(e));
        // Builds the same string as "2#facebook#false".
        SendBindIsSucceed("2#facebook" + "#" + "false");//FB UnBing Failed
      }
    });
  }

  /**
   * @describe facebook换账号
   */
  public static void SwitchFacebookAccount() {
    ISDKPlatform.getInstance().switchFacebookAccount(mainActivity, true, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        try {
          JSONObject object = new JSONObject(s);
          // The restart happens before "uid" is read, so a response without "uid" still restarts
          // but keeps the old uid.
          mainActivity.ReStart();
          //换账号成功 返回新账号uid
          uid = object.getString("uid");
        } catch (JSONException e) {
          LogUtil.e(e.getMessage());
        }
      }

      public void onError(ISDKException e) {
        LogUtil.e(e.getMessage());
      }
    });
  }


  /**
   * @describe 绑定google账号
   */
  public static void BindGoogleAcount() {
    SendBILog("SDK_100");
    ISDKPlatform.getInstance().bindGoogleAccount(mainActivity, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        try {
          JSONObject object = new JSONObject(s);
          gpOid = object.getString("oid");
          // Same sequence as the Facebook bind, with the platform name "googleplus".
          SendBindIsSucceed("1#googleplus#" + "true" + "#" + gpOid);
          C2S_SendBindIsSucceed("4001");
        } catch (JSONException e) {
          LogUtil.e(e.getMessage());
        }
      }

      public void onError(ISDKException e) {
        SendBindIsSucceed("1#googleplus#" + "false");
        LogUtil.e(e.getMessage());
        UnityPlayer.UnitySendMessage("SDKManager", "Test_LOG", ShowError(e));
      }
    });
  }

  /**
   * @describe 取消绑定
   */
  public static void UnBindGoogleAcount() {
    SendBILog("SDK_101");
    ISDKPlatform.getInstance().unbindGoogleAccount(mainActivity, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        // Clears the Google id before the "2#googleplus#true" message.
        gpOid = "";
        SendBindIsSucceed("2#googleplus#" + "true");
      }

      public void onError(ISDKException e) {
        LogUtil.e(e.getMessage());

        UnityPlayer.UnitySendMessage("SDKManager", "Test_LOG", ShowError(e));
        SendBindIsSucceed("2#googleplus#" + "false");
      }
    });
  }

  /**
   * @describe google换账号
   */
  public static void SwitcGoogleAccount() {
    ISDKPlatform.getInstance().switchGoogleAccount(mainActivity, true, new ISDKCallback<String>() {
      public void onSuccess(String s) {
        LogUtil.i(s);
        try {
          JSONObject object = new JSONObject(s);
          // Same order as the Facebook switch: restart first, then uid is replaced if present.
          mainActivity.ReStart();
          //换账号成功 返回新账号uid
          uid = object.getString("uid");

        } catch (JSONException e) {
          LogUtil.e(e.getMessage());
        }
      }

      public void onError(ISDKException e) {
        LogUtil.e(e.getMessage());
      }
    });
  }

  /**
   * 显示loading 
   *
   * @param isShow
   */
  private void showWaitScreen(boolean isShow) {
  }

  /**
   * unity透传
   *
   * @param args
   */
  public void TestUnityAction(String args) {

  }


  /**
   * 计算fb签名key
   */
  public void printHashKeyForFacebook() {
    try {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
      }
    } catch (PackageManager.NameNotFoundException e) {
      LogUtil.e(e);
    } catch (NoSuchAlgorithmException e) {
      LogUtil.e(e);
    }
  }

  /*
  * work by : Pass the log .
  *
  * */
  public static void SendBILog(String eventCode) {
    // Each event code goes both to the platform's game event log and to the Android debug log.
    ISDKPlatform.getInstance().printGameEventLog(mainActivity, eventCode);
    Log.d("???????????", eventCode);
  }

  public void Quit() {
    // Only tells Unity to quit; the activity itself is not finished here.
    UnityPlayer.UnitySendMessage("SDKManager", "QuitGame", "123");
  }

  public void Tuisong() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // After the activity's own handling, the results are forwarded so the platform library sees
    // them.
    ISDKPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded with mainActivity, not this activity.
    ISDKPlatform.getInstance().onActivityResult(mainActivity, requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each lifecycle override calls super first and then forwards the event to the platform with
    // mainActivity.
    ISDKPlatform.getInstance().onResume(mainActivity);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ISDKPlatform.getInstance().onPause(mainActivity);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ISDKPlatform.getInstance().onStop(mainActivity);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ISDKPlatform.getInstance().onDestroy(mainActivity);
  }

}
