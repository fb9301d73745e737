/*
 * Maps field names to generated ids, mixing view ids from R.id with drawable ids from R.drawable
 * in one class.
 */
package common;

import com.torletec.R;

/**
 * View and drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class ViewIds {
	/**
	 * Each R.id entry needs a view with that id declared in some layout; otherwise R lacks the
	 * field and this class does not compile.
	 */
	public static int acceptButton = R.id.accept_button;
	/**
	 * This is a drawable id, not a view id, so it belongs with image setters rather than view
	 * lookups.
	 */
	public static int atmMapIcon = R.drawable.atm_map_icon;
	public static int backImage = R.id.back_image;
	public static int btnForgotPassword = R.id.btn_forgot_password;
	public static int btnLogin = R.id.btn_login;
	public static int btnSubmitLogin = R.id.btn_submit_login;
	public static int buttonBar = R.id.button_bar;
	public static int chkLoginCaptcha = R.id.chk_login_captcha;
	public static int closeImage = R.id.close_image;
	public static int declineButton = R.id.decline_button;
	/**
	 * It names the same R.drawable.dialog_icon as common.DrawableIds.dialogIcon,
	 * resources.AppDrawables.dialogIcon and res.ViewIds.dialogIcon, so all four hold one value.
	 */
	public static int dialogIcon = R.drawable.dialog_icon;
	/**
	 * downIcon, fourthMenuIcon, tariffIcon and thirdMenuIcon are also drawable ids, read from
	 * R.drawable rather than R.id.
	 */
	public static int downIcon = R.drawable.down_icon;
	public static int fourthMenuIcon = R.drawable.fourth_menu_icon;
	public static int imgFingerPrint = R.id.img_finger_print;
	public static int imgLoginCaptcha = R.id.img_login_captcha;
	public static int indicatorPassword = R.id.indicator_password;
	public static int indicatorPin = R.id.indicator_pin;
	public static int lblLoginCaptchaInput = R.id.lbl_login_captcha_input;
	public static int lblLoginName2 = R.id.lbl_login_name2;
	public static int lblLoginPassword = R.id.lbl_login_password;
	public static int lblLoginPassword2 = R.id.lbl_login_password2;
	public static int lblLoginWelcome = R.id.lbl_login_welcome;
	public static int lblLoginWelcome2 = R.id.lbl_login_welcome2;
	public static int lblMessage3 = R.id.lbl_message3;
	public static int pnlFingerPrint = R.id.pnl_finger_print;
	public static int pnlLoginBtn = R.id.pnl_login_btn;
	public static int pnlPassword = R.id.pnl_password;
	public static int pnlPin = R.id.pnl_pin;
	public static int tabPassword = R.id.tab_password;
	public static int tabQuickPin = R.id.tab_quick_pin;
	public static int tariffIcon = R.drawable.tariff_icon;
	public static int termsWebView = R.id.terms_web_view;
	public static int thirdMenuIcon = R.drawable.third_menu_icon;
	public static int trCaptcha = R.id.tr_captcha;
	public static int txtForgotLoginName = R.id.txt_forgot_login_name;
	public static int txtForgotPassword = R.id.txt_forgot_password;
	public static int txtForgotPin = R.id.txt_forgot_pin;
}
