/*
 * Serves as a base Activity whose static fields hold session data shared by every screen, and
 * whose helpers build, checksum and post XML requests to a remote web service and read tags out of
 * the replies. A request string can pass through sha512Hash and appendChecksum. sendRequest then
 * posts it as the single form field strRequest, using a client from createHttpClient, upper-cases
 * the reply, and reads RESULTCODE and RESULTDESC with parseTagValueChecked into lastMessage.
 * onCreate registers an idle-logout receiver, points ControlApplication.appContext at this
 * activity or its parent, and builds the progress dialog that logout shows, so logout,
 * showExitDialog and openPdf rely on onCreate having run. logout sends a logout request on a
 * worker thread and then ends the process for every reply or I/O error it handles.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;





import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import app.resources.PreferenceHelper;
import support.ViewIds;
import app.resources.ResourceIds2;



/**
 * Screens that extend this activity inherit the touch handling, idle-logout receiver, dialogs and
 * request helpers, while the static members can be reached without any instance.
 */
public class BankActivity extends Activity
{

	/**
	 * Holds the outcome text of the latest sendRequest call. It is empty after a zero RESULTCODE
	 * or an empty HTTP entity, holds the server's RESULTDESC after a non-zero code, and holds a
	 * localized error string after a web error page, a reply without the response tag or an I/O
	 * exception. Being static, it is overwritten by whichever activity sent last.
	 */
	public static String 			lastMessage					="";

	/**
	 * Every static field belongs to the class, not to an instance, so one value is shared by all
	 * activities in the process and outlives any single activity; only an assignment or the end of
	 * the process, as logout causes, changes it.
	 */
	public static String			storedA0="";
	public static String			sessionValueB="";
	public static String			storedB0="";	
	public static String			sessionValueC="";
	public static String			storedC0="";
	public static String			sessionValueD="";
	public static String			storedD0="";
	public static String			sessionValueE="";
	public static String			storedE0="";
	public static String			sessionValueF="";
	public static String			storedF0="";
	public static String			sessionValueG="";
	public static String			storedG0="";
	public static String			sessionValueH="";
	public static String			storedH0="";

	public static String 			stringHashKey="STRINGHASH";
	
	public static String			storedI0="";
	public static String 			deviceBindMobNoKey="DEVICEBINDMOBNO";

	public static String			storedJ0="";
	public static String 			deviceBindCustIdKey="DEVICEBINDCUSTID";

	public static String			storedK0="";
	public static String 			deviceBindUserTypeKey="DEVICEBINDUSERTYPE";

	public static String			storedL0="";
	public static String 			deviceBindUserIdKey="DEVICEBINDUSERID";

	public static String			storedM0="";
	public static String 			deviceBindUserIdOldKey="DEVICEBINDUSERIDOLD";

	public static String			storedN0="";
	public static String 			mpinEncryptedKey="MPINENCRYPTED";

	public static String			storedO0="";
	public static String 			sendNumberKey="SENDNUMBER";

	public static String			storedP0="";	
	public static String 			userNumberKey="USERNUMBER";

	public static String			storedQ0="";
	public static String 			deviceBindNameKey="DEVICEBINDNAME";

	public static String			storedR0="";
	public static String 			termsAcceptedKey="TERMSANDCONDITIONSACCEPTED";

	public static String			storedS0="";
	public static String 			imeiKey="mIMEI";

	public static String			storedT0="";
	public static String 			registerDateKey="mDATEREGISTER";

	public static String			storedU0="";	
	public static String			userAlphaCode		= "";
									
	public static long				sessionTimestamp = 0;
									
	public static String			sessionValueW="";			
	public static long				lastLongW = 0;

	public static String			sessionValueX="";			
	public static String			storedX0="";			
	public static String			sessionValueY="";
	public static String			storedY0="";

	public static String			pendingValueZ="";
	public static String			storedZ0="";
	public static String			pendingValueA0="";
	public static String			storedA1="";
	public static String			pendingValueB1="";
	public static int				counterB1=0;
	public static String			pendingValueC1="";
	public static String			storedC1="";
	public static String			pendingValueD1="";
	public static String			storedD1="";
	public static String			pendingValueE1="";
	public static String			storedE1="";
	public static String			defaultFlag="1";	
	
	/**
	 * Starts null, unlike the string fields set to empty, so it must be assigned before anything
	 * indexes into it.
	 */
	public static char[]			menuRightFlags;

	public static String			storedF1="";

	public static String			pKeyName			= "PKEY";
	public static long				lastLongG = 0;
	public static String			sessionValueG1="";
	public static String			sessionValueH1="";
	public static String			storedH1="";

	public static String			userIdKey="USERID";
	public static String			mPassbookPinKey="MPASSBOOKPIN";
	/**
	 * These fields have no initialiser and so start as null; concatenating one into a request
	 * before it is set inserts the text null.
	 */
	public static String			storedI1;
	public static String			fromLoginQuickKey="MFROMLOGINQUICK";
	public static String			sessionValueJ1;
	public static String			quickAccessPinKey="QUICKACCESSPIN";
	public static String			storedJ1;
	public static String			accessPinKey="ACCESSPIN";
	public static String			sessionValueK1;
	public static String			accessPasswordKey="ACCESSPASSWORD";
	public static String			storedK1;
	public static String			passbookRegiReplyKey="MPASSBOOKREGIREPLY";
	public static String			sessionValueL1;
	public static String			passbookWorkingDateKey="MPASSBOOKWORKINGDATE";
	public static String			sessionValueM1;
	public static String			passbookLastBalanceKey="MPASSBOOKLASTACCOUNTBALANCE";
	public static String			sessionValueN1;
	public static String			passbookLastAccountUsedKey="MPASSBOOKLASTACCOUNTUSED";
	public static String			sessionValueO1;
	public static String			passbookUserTypeKey="MPASSBOOKUSERTYPE";
	public static String			sessionValueP1;
	public static String			passbookStatementKey="MPASSBOOKSTATMENT";
	public static String			sessionValueQ1;
	public static String			passbookUserIdKey="MPASSBOOKUSERID";
	public static String			sessionValueR1;
	public static String			passbookLoginIdKey="MPASSBOOKLOGINID";
	public static String			sessionValueS1;
	public static String			registerCompleteKey="REGISTERCOMPLETE";
	public static String			sessionValueT1="";
	public static String			registerCompleteQuickKey="REGISTERCOMPLETEQUICKACCESS";
	public static String			sessionValueU1="";
	public static String			passbookCustIdKey="MPASSBOOKCUSTID";
	public static String			sessionValueV1="";
	public static String			quickResponsePreloginKey="MQUICKACCESSRESPONSEPRELOGIN";
	public static String			sessionValueW1="";
	public static String			sessionValueExtra;
	public static String			storedExtra;

	/**
	 * Each list object is created once when the class loads; clearing and refilling it keeps the
	 * same object, so a reference taken earlier sees the new contents.
	 */
	public static ArrayList<String>	listI1 				= new ArrayList<String>();
	public static ArrayList<String>	listJ1				= new ArrayList<String>();
	public static ArrayList<String>	listK1				= new ArrayList<String>();
	public static ArrayList<String>	listL1				= new ArrayList<String>();
	public static ArrayList<String>	listM1				= new ArrayList<String>();
	public static ArrayList<String>	listN1				= new ArrayList<String>();
	public static ArrayList<String>	listO1 			= new ArrayList<String>();
	public static ArrayList<String>	listP1				= new ArrayList<String>();
	public static ArrayList<String>	listQ1				= new ArrayList<String>();
	public static ArrayList<String>	listR1				= new ArrayList<String>();
	public static ArrayList<String>	listS1				= new ArrayList<String>();
	public static ArrayList<String>	listT1				= new ArrayList<String>();
	public static ArrayList<String>	listU1				= new ArrayList<String>();
	public static ArrayList<String>	listV1				= new ArrayList<String>();
	public static ArrayList<String>	listW1				= new ArrayList<String>();
	public static ArrayList<String>	listX1				= new ArrayList<String>();
	public static ArrayList<String>	listY1				= new ArrayList<String>();
	public static ArrayList<String>	listZ1				= new ArrayList<String>();
	public static ArrayList<String>	listA1 			= new ArrayList<String>();
	public static ArrayList<String>	listB1				= new ArrayList<String>();
	public static ArrayList<String>	listC1				= new ArrayList<String>();
	public static ArrayList<String>	listD1				= new ArrayList<String>();
	public static ArrayList<String>	listE1				= new ArrayList<String>();
	public static ArrayList<String>	listF1				= new ArrayList<String>();
	public static ArrayList<String>	listG1				= new ArrayList<String>();
	public static ArrayList<String>	listH1 			= new ArrayList<String>();

	public static ArrayList<String>	listI1b				= new ArrayList<String>();
	public static ArrayList<String>	listJ1b				= new ArrayList<String>();
	public static ArrayList<String>	listK1b				= new ArrayList<String>();
	public static ArrayList<String>	listL1b				= new ArrayList<String>();
	public static ArrayList<String>	listM1b				= new ArrayList<String>();
	public static ArrayList<String>	listN1b				= new ArrayList<String>();
	public static ArrayList<String>	listO1b 			= new ArrayList<String>();
	public static ArrayList<String>	listP1b				= new ArrayList<String>();
	public static ArrayList<String>	listQ1b				= new ArrayList<String>();
	public static ArrayList<String>	listR1b				= new ArrayList<String>();
	public static ArrayList<String>	listS1b				= new ArrayList<String>();
	public static ArrayList<String>	listT1b				= new ArrayList<String>();
	public static ArrayList<String>	listU1b				= new ArrayList<String>();
	public static ArrayList<String>	listV1b				= new ArrayList<String>();
	public static ArrayList<String>	listW1b				= new ArrayList<String>();
	public static ArrayList<String>	listX1b				= new ArrayList<String>();
	public static ArrayList<String>	listY1b				= new ArrayList<String>();
	public static ArrayList<String>	listZ1b				= new ArrayList<String>();
	public static ArrayList<String>	listA2 				= new ArrayList<String>();	

	public static String			accessUserNameKey="ACCESSUSERNAME";
	public static String			accountTypeFlag="";
	public static String			androidId="";
	public static String			appVersion="";
	public static String			appVersionKey="APPVERSION";
	public static String			appVersionPrefKey="";
	public static String			authSegment="";
	public static String			bankName="";
	public static String			birthDate="";
	public static String			branchCode="";
	public static String			branchName="";
	public static String			captchaCount="";
	public static String			captchaImage="";
	public static String			captchaMode="";
	public static String			cd2="";
	public static String			cellNo="";
	public static String			cellProviderId="";
	public static String			cghj="";
	public static String			cityCode="";
	public static String			clientDeviceExtra="";
	public static String			clientDeviceInfo="";
	public static String			clientId="";
	public static String			cracNo="";
	public static String			custBaseType="";
	public static String			custEmailId="";
	public static String			custGroupNo="";
	public static String			customerGroup="";
	public static String			customerId="";
	public static String			customerName="";
	public static String			debitAccount="";
	public static String			defaultBranchCode="";
	public static String			defaultMobileNo="";
	public static String			deviceBindCheck="";
	public static String			deviceBindFlag="";
	public static String			deviceDate="";
	public static String			deviceImeiKey="";
	public static String			dfrf="";
	public static String			dpId="";
	public static String			emailId="";
	public static String			emailPwdRequired="";
	public static String			emptyText="";
	public static String			emptyValue="";
	public static String			enteredUserAlpha="";
	public static String			forceChangePassword="";
	public static String			generatedMmid="";
	public static String			groupAccountList="";
	public static String			groupAccountNumbers="";
	public static String			GRPACNO="";
	public static String			headerDateTime="";
	public static String			headerText="";
	public static String			headerTitle="";
	public static String			imageCaptchaRequired="";
	public static String			initialText="";
	public static String			isDebitCard="";
	public static String			kitsAccountNo="";
	public static String			kitsEnabled="";
	public static String			kitsMobileNo="";
	public static String			lastLogin="";
	public static String			lastLoginTime="";
	public static String			latitude="";
	public static String			loginAlphaCode="";
	public static String			loginAuto="";
	public static String			loginUserId="";
	public static String			longitude="";
	public static String			mappedUserPrefKey="";
	public static String			mbTokenId="";
	public static String			menuRights="";
	public static String			mobileNumber="";
	public static String			mpinSet="";
	public static String			padding="";
	public static String			panNumber="";
	public static String			pinChangeRequired="";
	public static String			pinExpiry="";
	public static String			pinPrefKey="";
	public static String			pinRegisteredPrefKey="";
	public static String			ppsImage="";
	public static String			primaryUser="";
	public static String			primaryUserId="";
	public static String			provider="";
	public static String			quickLoginEnabled="";
	public static String			quickLoginPrefKey="";
	public static String			redr="";
	public static String			registerDate="";
	public static String			requestFooter="";
	public static String			restoredOption="";
	public static String			restoredSetting="";
	public static String			restoredValue="";
	public static String			restoredValueKey="";
	public static String			restrictedValue="";
	public static String			savedData="";
	public static String			savedDataKey="";
	public static String			savedSmsNumberKey="";
	public static String			screenTitle="";
	public static String			sdr="";
	public static String			sdu="";
	public static String			securityQuestionRequired="";
	public static String			selectedAccountDisplay="";
	public static String			selectedAccountNo="";
	public static String			sessionId="";
	public static String			sessionValue="";
	public static String			singleTabMode="";
	public static String			smsPwdRequired="";
	public static String			storedPinKey="";
	public static String			taxId="";
	public static String			thumbRequired="";
	public static String			tpinChangeRequired="";
	public static String			trnDate="";
	public static String			userId="";
	public static String			userMobileNo="";
	public static String			userNameInput="";
	public static String			userType="";
	public static String			userTypeKey="";
	public static String			verifiedImage="";
	public static String			verifiedImageCode="";
	public static String			verifiedImageText="";
	public static String			walletAcNo="";
	public static String			walletMobNo="";
	public static String			welcomeMessage="";
	public static String			welcomeNameKey="";
	public static long				pinExpiryTimeout = 0;
	public static long				sessionTimeout = 0;
	public static int				restartFlag=0;
	public static ArrayList<String>	accountChoices				= new ArrayList<String>();
	public static ArrayList<String>	accountCurrencies				= new ArrayList<String>();
	public static ArrayList<String>	accountCurrencyList				= new ArrayList<String>();
	public static ArrayList<String>	accountDetailList				= new ArrayList<String>();
	public static ArrayList<String>	accountEntries				= new ArrayList<String>();
	public static ArrayList<String>	accountIdList				= new ArrayList<String>();
	public static ArrayList<String>	accountList				= new ArrayList<String>();
	public static ArrayList<String>	accountListData				= new ArrayList<String>();
	public static ArrayList<String>	accountNameList				= new ArrayList<String>();
	public static ArrayList<String>	accountNumberList				= new ArrayList<String>();
	public static ArrayList<String>	accountNumbers				= new ArrayList<String>();
	public static ArrayList<String>	accountOptions				= new ArrayList<String>();
	public static ArrayList<String>	accountTypeCodes				= new ArrayList<String>();
	public static ArrayList<String>	accountTypeList				= new ArrayList<String>();
	public static ArrayList<String>	accountTypeNames				= new ArrayList<String>();
	public static ArrayList<String>	accountTypeRates				= new ArrayList<String>();
	public static ArrayList<String>	bankCodes				= new ArrayList<String>();
	public static ArrayList<String>	bankLookupCodes				= new ArrayList<String>();
	public static ArrayList<String>	bankNames				= new ArrayList<String>();
	// The three sign-ins fill one session under different names: a list declared below as another name's list is that same list.
	public static ArrayList<String>	baseType5Accounts				= new ArrayList<String>();
	public static ArrayList<String>	baseType5Currencies				= new ArrayList<String>();
	public static ArrayList<String>	baseType6Accounts				= new ArrayList<String>();
	public static ArrayList<String>	baseType6Currencies				= new ArrayList<String>();
	public static ArrayList<String>	beneficiaryAccounts				= new ArrayList<String>();
	public static ArrayList<String>	beneficiaryCurrencies				= new ArrayList<String>();
	public static ArrayList<String>	beneficiaryLabels				= new ArrayList<String>();
	/**
	 * Alias, not a copy: adding to or clearing beneficiaryNames changes beneficiaryLabels, and the
	 * reverse.
	 */
	public static ArrayList<String>	beneficiaryNames				= beneficiaryLabels;
	public static ArrayList<String>	beneficiaryNumbers				= new ArrayList<String>();
	public static ArrayList<String>	branchCodeList				= new ArrayList<String>();
	public static ArrayList<String>	branchNameList				= new ArrayList<String>();
	public static ArrayList<String>	businessCodes				= new ArrayList<String>();
	public static ArrayList<String>	businessNames				= new ArrayList<String>();
	public static ArrayList<String>	cityCodeList				= new ArrayList<String>();
	public static ArrayList<String>	cityCodes				= new ArrayList<String>();
	public static ArrayList<String>	cityNameList				= new ArrayList<String>();
	public static ArrayList<String>	cityNames				= new ArrayList<String>();
	public static ArrayList<String>	creditAccountList				= new ArrayList<String>();
	public static ArrayList<String>	currencyCodeList				= new ArrayList<String>();
	public static ArrayList<String>	currencyCodes				= new ArrayList<String>();
	public static ArrayList<String>	currencyList				= new ArrayList<String>();
	public static ArrayList<String>	debitAccountList				= new ArrayList<String>();
	public static ArrayList<String>	debitAccounts				= new ArrayList<String>();
	/**
	 * depositAccounts and depositCurrencies, like type6Accounts and type6AccountCurrencies below,
	 * point at the baseType6 lists. clear() keeps that link, while assigning a new list to one
	 * name breaks it.
	 */
	public static ArrayList<String>	depositAccounts				= baseType6Accounts;
	public static ArrayList<String>	depositCurrencies				= baseType6Currencies;
	public static ArrayList<String>	docTypeCodes				= new ArrayList<String>();
	public static ArrayList<String>	docTypeDescriptions				= new ArrayList<String>();
	public static ArrayList<String>	dropdownItems				= new ArrayList<String>();
	public static ArrayList<String>	extraItems				= new ArrayList<String>();
	public static ArrayList<String>	favouriteAccountLabels				= new ArrayList<String>();
	public static ArrayList<String>	favouriteAccountNumbers				= new ArrayList<String>();
	public static ArrayList<String>	firstTabAccounts				= new ArrayList<String>();
	public static ArrayList<String>	groupAccounts				= new ArrayList<String>();
	public static ArrayList<String>	groupCodeList				= new ArrayList<String>();
	public static ArrayList<String>	groupList				= new ArrayList<String>();
	public static ArrayList<String>	installmentNames				= new ArrayList<String>();
	public static ArrayList<String>	institutionDetails				= new ArrayList<String>();
	public static ArrayList<String>	loanInterestRates				= new ArrayList<String>();
	public static ArrayList<String>	loanTypeCodes				= new ArrayList<String>();
	public static ArrayList<String>	loanTypeNames				= new ArrayList<String>();
	public static ArrayList<String>	memberAccountNumbers				= new ArrayList<String>();
	public static ArrayList<String>	memberNames				= new ArrayList<String>();
	public static ArrayList<String>	operativeAccounts				= new ArrayList<String>();
	public static ArrayList<String>	operativeCurrencies				= new ArrayList<String>();
	public static ArrayList<String>	pageList				= new ArrayList<String>();
	public static ArrayList<String>	savedItems				= new ArrayList<String>();
	/**
	 * savingsAccountCurrencies and savingsCurrencies both refer to baseType5Currencies, and
	 * savingsAccounts to baseType5Accounts. Their sources are declared earlier, so static
	 * initialisation has already built them when these lines run.
	 */
	public static ArrayList<String>	savingsAccountCurrencies				= baseType5Currencies;
	public static ArrayList<String>	savingsAccounts				= baseType5Accounts;
	public static ArrayList<String>	savingsCurrencies				= baseType5Currencies;
	public static ArrayList<String>	secondTabAccounts				= new ArrayList<String>();
	public static ArrayList<String>	serviceCodes				= new ArrayList<String>();
	public static ArrayList<String>	serviceNames				= new ArrayList<String>();
	public static ArrayList<String>	spinnerCodes				= new ArrayList<String>();
	public static ArrayList<String>	spinnerItems				= new ArrayList<String>();
	public static ArrayList<String>	spinnerLabels				= new ArrayList<String>();
	public static ArrayList<String>	spinnerValues				= new ArrayList<String>();
	public static ArrayList<String>	stateCodeList				= new ArrayList<String>();
	public static ArrayList<String>	stateCodes				= new ArrayList<String>();
	public static ArrayList<String>	stateNameList				= new ArrayList<String>();
	public static ArrayList<String>	stateNames				= new ArrayList<String>();
	public static ArrayList<String>	transferAccountLabels				= new ArrayList<String>();
	public static ArrayList<String>	transferAccountNumbers				= new ArrayList<String>();
	public static ArrayList<String>	transferAccounts				= new ArrayList<String>();
	public static ArrayList<String>	transferAccountTypes				= new ArrayList<String>();
	public static ArrayList<String>	transferCurrencies				= new ArrayList<String>();
	public static ArrayList<String>	type6AccountCurrencies				= baseType6Currencies;
	public static ArrayList<String>	type6Accounts				= baseType6Accounts;
	public static ArrayList<String>	typeCodes				= new ArrayList<String>();
	public static ArrayList<String>	typeNames				= new ArrayList<String>();

	/**
	 * Created in onCreate with ControlApplication.appContext as its context; logout calls show()
	 * on it, so logout must not run before onCreate.
	 */
	ProgressDialog progressDialog;
	int state = 1;
    
	/**
	 * Raw reply body of this instance's last sendRequest, kept in its original case, unlike the
	 * upper-cased text sendRequest returns. It is set before the error-page checks, so it also
	 * keeps error pages.
	 */
	public String				lastResponse			= "";            
	
		
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
	 * exists; each matching broadcast opens a dialog whose single button runs logout.
	 */
	private final BroadcastReceiver	logoutReceiver			= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is compared ignoring case; any other action that arrives is ignored.
			if (intent.getAction().equalsIgnoreCase("com.vstl.mwbanken.idleLogout"))
			{
				// The dialog is built on this activity rather than ControlApplication.appContext,
				// so it appears over the activity that owns the receiver.
				AlertDialog.Builder builder=new AlertDialog.Builder(BankActivity.this);
				builder.setTitle(ResourceIds2.dialogTitle);
				builder.setNeutralButton(ResourceIds2.idleLogoutButtonText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout();
					}
				});
				builder.setMessage(ResourceIds2.idleLogoutMessage);
				builder.show();
			}
		}

	};


	// XOR-encodes the string with a repeating key, then Base64-encodes the result
	public static String xorEncodeBase64(String input)
	{

		StringBuffer buffer = new StringBuffer();
		int i;
		int i2;
		int k;
		// Input that is empty or only whitespace returns an empty string without encoding;
		// otherwise every character, spaces included, is encoded.
		if (input.trim().length() == 0)
			return "";
		// i2 is the 1-based position of the character being encoded, running from 1 up to the
		// input length.
		i2 = 1;
		
		while (i2 <= input.length())
		{

			// Maps the position onto the 11 key characters: positions 1 to 10 give 1 to 10,
			// position 11 gives 0, which is lifted to 11, and position 12 wraps back to 1, so the
			// key repeats every 11 characters.
			i = i2 % 11;
			if (i == 0)
				i = 11;
			k = i2 - 1;
			// The 1-based key position becomes a 0-based index, so position 1 takes the key's
			// first character and position 11 its last.
			i = "TorletecKey".charAt(i - 1);
			// XORs the key character with the input character at the matching 0-based index k;
			// XORing the result again with the same key character restores the original.
			i ^= input.charAt(k);
			buffer.append((char) i);

			i2++;
		}
		 
		// The XORed characters become bytes in the platform default charset and are Base64-encoded
		// with flag 0 (DEFAULT), which wraps lines at 76 characters and ends the output with a
		// newline.
		return (Base64.encodeToString((buffer.toString()).getBytes(), 0));
	}

	//===========================================================================

	public static String parseTagValueChecked(String source, String tag)
    {
		// Reads the text between an escaped opening tag &LT;TAG&GT; and its closing tag, the
		// upper-case entity form seen in replies that sendRequest has upper-cased. Returns empty
		// when containsTag reports the tag as missing or self-closing.
		if (!containsTag(source, tag))
			return "";

		// Both searches use the trimmed tag while the offset below uses the untrimmed length, so
		// tags are passed without surrounding spaces.
		int i = source.indexOf("&LT;" + tag.trim() + "&GT;");
		int j = source.indexOf("&LT;/" + tag.trim() + "&GT;");

		// Skips the 4 characters of &LT;, the tag, and the 4 of &GT;. For
		// X&LT;RESULTCODE&GT;0&LT;/RESULTCODE&GT;, i is 1, the start is 1+10+8=19 and j is 20,
		// giving 0.
		return source.substring(i + tag.length() + 8, j);
    }
	
	
	//===========================================================================
	
	public static String extractXmlTag(String source, String tag)
	{

		// Same extraction for literal angle brackets, skipping the tag plus 2 for < and >. In
		// <A>5</A> the start is 0+1+2=3 and the end is 4, giving 5. It makes no presence check and
		// reads the first occurrence of each tag.
		return (source.substring(source.indexOf("<" + tag.trim() + ">") + tag.length() + 2,
				source.indexOf("</" + tag.trim() + ">")));
	}
	//===========================================================================
	public static boolean containsTag (String source, String tag)
	{

		// The first search looks for the bare tag name anywhere, not only inside brackets, so a
		// name that appears only in other text still counts as present.
		int i = source.indexOf(tag.trim());
		int j = source.indexOf("&LT;" + tag.trim() + "/&GT;");

		// A match at index 0 is treated as absent; in a reply the name follows at least an escaped
		// bracket, so a real tag never starts at 0.
		if (i <= 0)
			return false;
		// A self-closing escaped tag such as &LT;TAG/&GT; marks an empty element and is reported
		// as missing, so parseTagValueChecked returns an empty string.
		if (j > 0)
			return false;
		return true;
	}
	//===========================================================================
	
    /**
     * Returns the lower-case hex SHA-512 digest of the given string.
     */
	public static String sha512Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
    	String str="";

		MessageDigest messageDigest = null;
		
		// Throws NoSuchAlgorithmException when SHA-512 is not available; the method declares it
		// and leaves it to the caller.
		messageDigest = MessageDigest.getInstance("SHA-512");
		
		
		messageDigest.reset();
		// Appending an empty string turns a null input into the text null instead of throwing; the
		// text is hashed as UTF-8 into a 64-byte digest.
		byte[] digestBytes = messageDigest.digest((input+"").getBytes("UTF-8"));
		StringBuffer buffer = new StringBuffer();
		
		// Each byte becomes exactly two hex digits. Masking gives 0 to 255; adding 256 gives 256
		// to 511, whose hex form always has three digits; dropping the leading 1 keeps the last
		// two. For byte 0x0A, 10+256=266 is 10a, giving 0a, and the 64 bytes yield 128 characters.
		for (int k = 0; k < digestBytes.length; ++k)
			buffer.append(Integer.toString((digestBytes[k] & 0xFF) + 256, 16).substring(1));

		str = buffer.toString();

		return str.toLowerCase();
    }

	/**
	 * Wraps sha512Hex and turns either checked exception into an empty string, so a checksum built
	 * from it is empty rather than the request failing.
	 */
	public static String sha512Hash (String input)
	{
		String shaStringBuf ="";
		try
		{
			shaStringBuf = sha512Hex(input);
			
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			
		}
		return shaStringBuf;
	}
	//===========================================================================
	public static String appendChecksum (String request, String checksum)
	{
		// Places the checksum element after the request's closing tag, outside it; since the hash
		// is taken before this append, it covers exactly the text that precedes the element.
		return request + "<VSTLCHECKSUM>" + checksum+"</VSTLCHECKSUM>";
	}
	
	//===========================================================================

    public static String getLocalIpAddress()
    {

        try
        {

            // Walks every interface and each of its addresses in the order the system reports
            // them, returning the first address that is both non-loopback and IPv4; IPv6 addresses
            // are passed over.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() )
                    {
                    	if (inetAddress instanceof Inet4Address)
                    		return inetAddress.getHostAddress();
                    }
                }

            }
        } catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        // Reached when no interface has such an address or enumeration throws, so callers get null
        // rather than an empty string.
        return null;
    }

	//===========================================================================

	
	
	public static HttpClient createHttpClient()
	{
		try
		{

		// Loading AndroidCAStore with a null stream and password gives the device's installed CA
		// certificates, which the HTTPS socket factory then uses to verify server certificates.
		KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactory(trustStore);

		BasicHttpParams params = new BasicHttpParams();

		// HTTP/1.1 and a UTF-8 content charset are set on params, which both the connection
		// manager and the client receive.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
		
		// Plain sockets serve http on port 80 and the CA-backed factory serves https on port 443;
		// a URL with any other scheme has no registered entry.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
	
		// The thread-safe manager lets one client serve calls from more than one thread, such as
		// logout's worker thread.
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
		// The route planner consults the default ProxySelector for each request, so system proxy
		// settings apply.
		HttpClient client = new DefaultHttpClient(ccm, params);
		((DefaultHttpClient) client).setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));

			return client;

		} catch (Exception e)
		{
			// Any failure while loading the store or building the factory falls back to a
			// DefaultHttpClient with library defaults, without the UTF-8 charset or proxy planner
			// set above; callers still set their timeouts on it.
			return new DefaultHttpClient();
		}
		
	}
	
	//===========================================================================
    /**
     * Returns true when the Wi-Fi, mobile or active network is connected.
     */
	public static boolean isNetworkAvailable(Context context)
	{
		// Checks Wi-Fi, then mobile, then the active network, returning true at the first that
		// reports connected; each lookup may give null when that network is not present.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected())
			return true;

		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
			return true;

		// The active network covers connection types other than Wi-Fi and mobile.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;

		return false;
	}

	/**
	 * Null gives false; otherwise the whole sequence must match the platform e-mail pattern, so
	 * leading or trailing spaces make it fail.
	 */
	public final static boolean isValidEmail (CharSequence target)
	{
		if (target == null)
			return false;
		else
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	//===========================================================================

    /**
     * replaces string containing old replace string with with the given string.
     */
	public static String replaceText(String sourceString, String replacableString, String replacingString)
	{
		StringBuffer buffer = new StringBuffer();
		// When the old text is absent, the loop is skipped and m stays 0, so the final append
		// returns the whole source unchanged.
		int i = sourceString.indexOf(replacableString);
		int m = 0;
		if (i != -1)
		{
			int l = i;
			int k;
			int j = replacableString.length();
			// m marks the start of text not yet copied and l the next match. Each pass copies the
			// text before the match, then the replacement, and resumes searching after the match,
			// so inserted text is never rescanned.
			for (;; m = k)
			{
				if (l == -1)
					break;
				buffer.append(sourceString.substring(m, l));
				buffer.append(replacingString);
				// For a-b-c with - replaced by +: first l is 1, so a and + are copied, k becomes 2
				// and l becomes 3. Then b and + are copied, k becomes 4 and l is -1.
				k = l + j;
				l = sourceString.indexOf(replacableString, k);
			}
		}
		int n = sourceString.length();
		// Copies the tail after the last match, c in the example, giving a+b+c.
		return buffer.append(sourceString.substring(m, n)).toString();
	}
	
	/**
	 * Asks the system for an app that can view PDF files and shows a short toast when none is
	 * installed. The intent carries no new-task flag, which works because onCreate sets
	 * ControlApplication.appContext to an activity.
	 */
	public static void openPdf(String filePath) {
		// Create the file object using the provided file path
		File file = new File(filePath);

		// Create an intent to view the file
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The file-scheme URI is built straight from the path; nothing checks that the file exists
		// before the viewer is asked to open it.
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/pdf");

		try {
			// Start the activity to view the PDF
			ControlApplication.appContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If there is no PDF viewer installed, handle the exception
			Toast.makeText(ControlApplication.appContext,
					ControlApplication.appContext.getResources().getString(ResourceIds2.noPdfViewerMessage), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Sends the logout request to the server, then closes the app.
     */
	public void logout()
	{

		// Shown on the calling thread before the worker starts, and stays up until the handler
		// dismisses it.
		progressDialog.show();

		// Created on the calling thread, so that thread needs a Looper, normally the main thread;
		// the worker posts to it so the dialog is dismissed and the app finished on that thread.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{

				// Every message ends the app: the dialog closes, finishAffinity finishes this
				// activity and those below it in the task with the same affinity, and System.exit
				// ends the process, discarding every static session field.
				progressDialog.dismiss();
				finishAffinity();
				System.exit(0);
			}
		};

		// The network call runs on this separate thread because Android does not allow network I/O
		// on the main thread.
		Thread inThread = new Thread()
		{
			public void run()
			{
				String response = "";

				try
				{

					// A random UUID gives each logout request a unique number. LOGINAUTO is read
					// from preferences with an empty default, and the static requestFooter is
					// placed just before the closing tag.
					String requestString = "<VSTLREQUEST>" + "<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString()
							+ "</UNIQUEREQNO>" + "<PROGID>-1</PROGID>" + "<CHANNEL>MB</CHANNEL>"

							+ "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
							+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" + "<LOGINAUTO>" + PreferenceHelper.getString(BankActivity.this, "LOGINAUTO", "") + "</LOGINAUTO>"
							+ "<LOGOUTTYPE>99</LOGOUTTYPE>" + requestFooter + "</VSTLREQUEST>";

					// The checksum is computed over the full request and appended after it, the
					// same steps sendRequest takes when its flag is 1.
					String sha512HashStringRequest = BankActivity.sha512Hash(requestString);
					requestString = BankActivity.appendChecksum(requestString, sha512HashStringRequest);
					
					HttpClient httpclient = createHttpClient();
					HttpParams params = httpclient.getParams();
					// Connect and read timeouts are 120000 ms each, two minutes, so a stalled
					// server can keep the dialog up that long before the IOException path ends the
					// app.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/BankMWWS/Login.asmx/DoIBLogOut");
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestString));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity httpresponse = httpclient.execute(httppost).getEntity();

					if (httpresponse != null)
					{
						response = EntityUtils.toString(httpresponse);
						// The body is upper-cased first, so the error-page prefixes and tag names
						// below are matched in upper case.
						response = response.toUpperCase();

						// A web error page ends the app at once without any tag being read.
						if (response.startsWith("<!DOCTYPE") || response.startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							handler.sendEmptyMessage(0);
							return;
						}

					} else
						response = "";

					// A reply without the response tag after index 0, including the empty string
					// left by a missing entity, also ends the app.
					if (response.indexOf("VSTLRESPONSE") <= 0)
					{
						handler.sendEmptyMessage(0);
						return;

					}

					else
					{

						// Both result branches send the same message, so a logout the server
						// rejects ends the app just as a successful one does.
						if (BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0"))
							handler.sendEmptyMessage(0);
						else
							handler.sendEmptyMessage(0);
						return;

					}

				}

				catch (ClientProtocolException e)
				{
					// Protocol and I/O errors, timeouts included, end the app too, so the user is
					// not left waiting on a failed connection.
					handler.sendEmptyMessage(0);
					return;

				} catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
					return;
				}

			}
		};
		inThread.start();

	}

	//===========================================================================
    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText.
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Only runs when an EditText has focus; otherwise the event passes straight through.
		if (getCurrentFocus() instanceof EditText)
		{
			View focusedView = getCurrentFocus();
			int[] location = new int[2];
			focusedView.getLocationOnScreen(location);
			// Converts the touch to the focused view's parent coordinates, where the bounds below
			// are expressed. The raw position minus the view's screen origin is the offset inside
			// the view, and adding getLeft or getTop shifts it. With the view at left 20 in its
			// parent and at x 100 on screen, a touch at raw x 90 gives 90+20-100=10, left of 20,
			// so it lies outside.
			float left = event.getRawX() + focusedView.getLeft() - location[0];
			float top = event.getRawY() + focusedView.getTop() - location[1];
			// Actions 0 and 1 are ACTION_DOWN and ACTION_UP, so moves and other actions never hide
			// the keyboard.
			if (((event.getAction() == 1) || (event.getAction() == 0)) && ((left < focusedView.getLeft()) || (left >= focusedView.getRight()) || (top < focusedView.getTop()) || (top > focusedView.getBottom())))
			{
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard for the window's focused view; the focus itself is not
				// cleared.
				inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}

		// The event is always dispatched as usual, so a touch outside the field still reaches the
		// view under it.
		return super.dispatchTouchEvent(event);
	}

	//===========================================================================

    public String parseTagValue (String source, String tag)
    {
        // Same extraction as parseTagValueChecked without the containsTag check, so it is called
        // only when the escaped tag is known to be present; the 8 covers &LT; and &GT;.
        int i = source.indexOf("&LT;"+tag.trim()+"&GT;");
        int j = source.indexOf("&LT;/"+tag.trim()+"&GT;");
        return source.substring(i + tag.length() + 8, j);        
    }


    /**
     * Shows the table only when the text view has text.
     */
	public void toggleTableVisibility(TextView textView, TableLayout tableLayout)
	{
		// Hiding first means text that is empty or only whitespace always leaves the table gone,
		// whatever it showed before.
		tableLayout.setVisibility(View.GONE);
		if (textView.getText().toString().trim().length() > 0)
		{
			tableLayout.setVisibility(View.VISIBLE);
			textView.requestFocus();
		}
	}

	//===========================================================================

    /**
     * Posts the request XML to the given service method and returns the
     * upper-cased response, or an error message.
     */
	public String sendRequest(Activity act, String intfc, String methd, String reqstXML, String shaFlag)
	{
		String response="";
		try
		{
			// Cleared at the start so a value from an earlier call never outlives this one.
			lastMessage= "";

			// Only the flag 1, in any case, adds the SHA-512 checksum element; any other value
			// sends the XML without it.
			if (shaFlag.equalsIgnoreCase("1"))
			{
				String shaStringBuf = sha512Hash(reqstXML);
				reqstXML = appendChecksum(reqstXML, shaStringBuf);
			}
			System.out.println (methd + " , Request length :" + reqstXML.length());

			HttpClient httpclient = createHttpClient();
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			// The endpoint is the fixed service base followed by intfc and methd as two path
			// segments.
			String link = "https://apps.bank.example/BankMWWS/" + intfc + "/" + methd;
			System.out.println("URL : " + link);
			HttpEntityEnclosingRequestBase httppost=new HttpPost(link);
			List nameValuePairs = new ArrayList();

			// The XML travels as the single form field strRequest, URL-encoded as UTF-8.
			nameValuePairs.add(new BasicNameValuePair("strRequest", reqstXML));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Blocks the calling thread for up to the timeouts above, so callers run this method
			// off the main thread.
			HttpEntity httpresponse = httpclient.execute(httppost).getEntity();
			if (httpresponse != null)
			{
				response = EntityUtils.toString(httpresponse).toString();
				// Stored before any check, so lastResponse also keeps web error pages and replies
				// without a result code.
				lastResponse = response;

				String printResponse = response.toUpperCase();
				System.out.println (methd + " , Response length :" + printResponse.length());


				// Webserver Error
				if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					// Error pages are recognised by their upper-cased prefix. A DOCTYPE page maps
					// to the web-page message and the error-title page to the server message, and
					// that text is both stored and returned.
					if (response.toUpperCase().startsWith("<!DOCTYPE"))
						lastMessage= getResources().getString(ResourceIds2.webPageErrorMessage);
					else
						lastMessage = getResources().getString(ResourceIds2.serverErrorMessage);
					return lastMessage;
				}


				// The response tag must appear after index 0; without it the invalid-response
				// message is returned in place of the body.
				if (response.toUpperCase().indexOf("VSTLRESPONSE") <= 0)
				{
					lastMessage = getResources().getString(ResourceIds2.invalidResponseMessage);
					return lastMessage;
				}



				// Upper-casing lets parseTagValueChecked's upper-case entity searches match
				// however the server cased them. A zero RESULTCODE clears lastMessage. Any other
				// code, or none at all, stores RESULTDESC in lastMessage. Both cases return the
				// upper-cased body, so only lastMessage differs.
				if (BankActivity.parseTagValueChecked(response.toUpperCase(), "RESULTCODE").equals("0"))
				{
					lastMessage = "";
					return response.toUpperCase();
				} else
				{

					lastMessage = BankActivity.parseTagValueChecked(response.toUpperCase(), "RESULTDESC");
					return response.toUpperCase();
				}
			}
			else
				lastMessage = "";

		} catch (MalformedURLException e)
		{
			// Every exception maps to the same connection-error message. The IOException
			// subclasses are caught before IOException because Java rejects a subclass catch
			// placed after its superclass.
			System.out.println("MalformedURLException : " + methd + ": " + e.getMessage().toString());
			lastMessage = getResources().getString(ResourceIds2.connectionErrorMessage);
		} catch (SocketTimeoutException e)
		{
			System.out.println("SocketTimeoutException : " + methd + ": " + e.getMessage().toString());
			lastMessage = getResources().getString(ResourceIds2.connectionErrorMessage);
		} catch (UnsupportedEncodingException e)
		{
			System.out.println("SocketTimeoutException : " + methd + ": " + e.getMessage().toString());
			lastMessage = getResources().getString(ResourceIds2.connectionErrorMessage);
		} catch (ClientProtocolException e)
		{
			System.out.println("SocketTimeoutException : " + methd + ": " + e.getMessage().toString());
			lastMessage = getResources().getString(ResourceIds2.connectionErrorMessage);
		} catch (IOException e)
		{
			System.out.println("SocketTimeoutException : " + methd + ": " + e.getMessage().toString());
			lastMessage = getResources().getString(ResourceIds2.connectionErrorMessage);
		}
		// Reached after an exception or an empty entity, returning the error text or an empty
		// string.
		return lastMessage;
	}

		//===========================================================================




	public void showExitDialog(Context context)
	{

		// Built on the given context, not necessarily this activity, so a caller hosted inside a
		// parent activity can pass the one whose window is on screen.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so back or an outside touch does not close it; only Yes, which runs
		// logout, or No, whose null listener just dismisses it.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				logout();
			}
		});
		alertDialogBuilder.setNegativeButton("No", null);
		alertDialogBuilder.setMessage("Do you want to exit?");
		alertDialogBuilder.setTitle(ResourceIds2.alertTitle);
		alertDialogBuilder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);

		// register Logout Process receiver
		IntentFilter filter = new IntentFilter("com.vstl.mwbanken.idleLogout");
		// RECEIVER_EXPORTED lets the receiver accept the idle-logout action from any sender,
		// inside or outside the app.
		registerReceiver(logoutReceiver, filter, RECEIVER_EXPORTED);

		// An activity hosted inside a parent activity uses the parent as the shared context, so
		// dialogs built from appContext attach to the window that is actually showing.
		if (getParent() == null)
			ControlApplication.appContext = this;
		else
			ControlApplication.appContext = getParent();

		// Indeterminate and not cancelable, so once shown only code can dismiss it, as logout's
		// handler does.
		progressDialog = new ProgressDialog(ControlApplication.appContext);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.progressIcon);
		progressDialog.setCancelable(false);

		// alertBuilder is static, so each new activity replaces it, and its OK button calls logout
		// on the activity that built it.
		alertBuilder = new AlertDialog.Builder(ControlApplication.appContext);
		alertBuilder.setTitle(ResourceIds2.alertTitle);
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				logout();
			}
		});

	}

	/**
	 * Static, so it keeps the context of the last activity created; it is null until the first
	 * onCreate.
	 */
	static AlertDialog.Builder	alertBuilder;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; without this call the destroyed activity's
		// receiver would stay registered.
		unregisterReceiver(logoutReceiver);

	}

	@Override
	public void onUserInteraction()
    {
    	super.onUserInteraction();
    	// onUserInteraction fires for each key press and at the start of each touch on this
    	// activity, so the reset runs on every interaction.
    	ControlApplication.resetSessionTimer();
    }

	

	public boolean isSdCardMounted()
	{

		String status = Environment.getExternalStorageState().toString();

		// Returns true only when the state is exactly MEDIA_MOUNTED; a read-only mount reports a
		// different state and, like removed or unmounted storage, yields false.
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
				return false;
			return true;
		}
		return false;
	}	

}
