/*
 * Shows the home menu after login. It fills the header from static BankActivity fields and shows
 * or hides ten menu rows according to menuRightFlags. A tap on each row opens MainActivity with
 * that row's position and menu id. The back key, onBackPressed and the logout icon all go through
 * logout2, which shows the exit dialog. A birthday dialog appears 500 ms after creation when
 * birthDate parses to a positive number. onResume ends the whole process about 200 ms later when
 * restartFlag is 1.
 */
package com.torletec;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.AttrIds;
import resources.LayoutIds;
import app.resources.MiscIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class index extends BankActivity {
	
	ListView menuListView;
	Dialog welcomeDialog;
	private TextView welcomeText,lastLoginText,versionText;
	private LinearLayout profileLayout,menuLayout0,menuLayout1,menuLayout2,menuLayout3,
	menuLayout4,menuLayout5,menuLayout6,menuLayout7,menuLayout8,menuLayout9;
	/**
	 * Both arrays hold 11 entries, one per slot of menuIds, with every default slot set to the
	 * same icon.
	 */
	int menuResourceIds[] = {ResourceIds.menu_icon_0,ResourceIds.menu_icon_1,ResourceIds.menu_icon_2,ResourceIds.menu_icon_3,ResourceIds.menu_icon_4,ResourceIds.menu_icon_5,
				ResourceIds.menu_icon_6,ResourceIds.menu_icon_7,ResourceIds.menu_icon_8,ResourceIds.menu_icon_9,ResourceIds.menu_icon_10};
	int menuDefaults[] = {
							ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,
							ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default,ResourceIds.menu_icon_default
    					 };
	/**
	 * The single exit path for this screen: back key, onBackPressed and the logout icon all call
	 * it.
	 */
	private void logout2(){
		showExitDialog(this);
	}
	@Override
	public void onBackPressed() {
		// The exit dialog is shown first, and then the event is passed on to the superclass.
		logout2();
		super.onBackPressed();
	}
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.index);    
        
		menuListView = (ListView)findViewById(ViewIds.id_menuList);
		profileLayout = (LinearLayout)findViewById(ViewIds.id_profileLayout);
		welcomeText 	= (TextView)findViewById(ViewIds.id_welcomeText);
		lastLoginText = (TextView)findViewById(ViewIds.id_lastLoginText);
		// Each preference read falls back to "" when its key is missing.
		String fromLogin = PreferenceHelper.getString(getApplicationContext(),
															BankActivity.fromLoginQuickKey,"");
		String message = PreferenceHelper.getString(getApplicationContext(),
															BankActivity.passbookRegiReplyKey,"");
		String rapidLogin = PreferenceHelper.getString(getApplicationContext(),
															BankActivity.quickResponsePreloginKey,"");
	      Log.d("TAG", "login auto values: "+PreferenceHelper.getString(index.this, "LOGINAUTO"
				, ""));
		profileLayout = (LinearLayout)findViewById(ViewIds.id_profileLayout);
		versionText = (TextView)findViewById(ViewIds.id_versionText);
		versionText.setText("Version : "+BankActivity.appVersion);
		welcomeText.setText("WELCOME "+BankActivity.customerName );
		lastLoginText.setText("Last Login : "+BankActivity.lastLogin );
		//****************		ASSIGN MENU RIGHTS	**********************
    	int[] menuIds = new int[]{1,25,39,47,64,76,77,10,17,89,54};
		menuLayout0 = (LinearLayout)findViewById(ViewIds.id_menuLayout0);
		menuLayout1 = (LinearLayout)findViewById(ViewIds.id_menuLayout1);
		menuLayout2 = (LinearLayout)findViewById(ViewIds.id_menuLayout2);
		menuLayout3 = (LinearLayout)findViewById(ViewIds.id_menuLayout3);
		menuLayout4 = (LinearLayout)findViewById(ViewIds.id_menuLayout4);
		menuLayout5 = (LinearLayout)findViewById(ViewIds.id_menuLayout5);
		menuLayout6 = (LinearLayout)findViewById(ViewIds.id_menuLayout6);
		menuLayout7 = (LinearLayout)findViewById(ViewIds.id_menuLayout7);
		menuLayout8 = (LinearLayout)findViewById(ViewIds.id_menuLayout8);
		menuLayout9 = (LinearLayout)findViewById(ViewIds.id_menuLayout9);
		
		
		getResources().getString(ResourceIds2.menu_label_0);
		getResources().getString(ResourceIds2.menu_label_1);
		getResources().getString(ResourceIds2.menu_label_2);
		getResources().getString(ResourceIds2.menu_label_3);
		getResources().getString(ResourceIds2.menu_label_4);	
		getResources().getString(ResourceIds2.menu_label_5);	
		getResources().getString(ResourceIds2.menu_label_6);	
		getResources().getString(ResourceIds2.menu_label_7);			
		getResources().getString(ResourceIds2.menu_label_8);	
		getResources().getString(ResourceIds2.menu_label_9);			
		getResources().getString(ResourceIds2.menu_label_10);	
		// menuRightFlags holds one character per menu right, and '1' means granted. It must be longer
		// than the largest value in menuIds (89), or the checks below throw
		// ArrayIndexOutOfBoundsException.
		Log.d("TAG", "All Menu Rights: "+String.valueOf(BankActivity.menuRightFlags));
		// Example: if the flag at index 1 is '1', row 0 is shown; any other character sets GONE,
		// so the row takes no space in the layout.
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[0]]).equalsIgnoreCase("1")){
			menuLayout0.setVisibility(View.VISIBLE);
		}else{
			menuLayout0.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[1]]).equalsIgnoreCase("1")){
			menuLayout1.setVisibility(View.VISIBLE);
		}else{
			menuLayout1.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[2]]).equalsIgnoreCase("1")){
			menuLayout2.setVisibility(View.VISIBLE);
		}else{
			menuLayout2.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[3]]).equalsIgnoreCase("1")){
			menuLayout3.setVisibility(View.VISIBLE);
		}else{
			menuLayout3.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[4]]).equalsIgnoreCase("1")){
			menuLayout4.setVisibility(View.VISIBLE);
		}else{
			menuLayout4.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[5]]).equalsIgnoreCase("1")){
			menuLayout5.setVisibility(View.VISIBLE);
		}else{
			menuLayout5.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[6]]).equalsIgnoreCase("1")){
			menuLayout6.setVisibility(View.VISIBLE);
		}else{
			menuLayout6.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[7]]).equalsIgnoreCase("1")){
			menuLayout7.setVisibility(View.VISIBLE);
		}else{
			menuLayout7.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[8]]).equalsIgnoreCase("1")){
			menuLayout8.setVisibility(View.VISIBLE);
		}else{
			menuLayout8.setVisibility(View.GONE);
		}
		if(String.valueOf(BankActivity.menuRightFlags[menuIds[9]]).equalsIgnoreCase("1")){
			menuLayout9.setVisibility(View.VISIBLE);
		}else{
			menuLayout9.setVisibility(View.GONE);
		}
		
		// All row listeners build the same intent and differ only in menuposition (the row index)
		// and menuid (menuIds for that row as a string); row 7 sends 7 and "10".
		menuLayout7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" , BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",7);
				intent.putExtra("com.vstl.mbank.menuid","10");
				// The slide animation pair is the same for every row.
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
        
       	menuLayout8.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",8);
				intent.putExtra("com.vstl.mbank.menuid","17");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});  
       	menuLayout9.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",9);
				intent.putExtra("com.vstl.mbank.menuid","89");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});  
		
       	menuLayout0.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" , BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",0);
				intent.putExtra("com.vstl.mbank.menuid","1");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
        
        menuLayout1.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" , BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",1);
				intent.putExtra("com.vstl.mbank.menuid","25");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
        
       	menuLayout2.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",2);
				intent.putExtra("com.vstl.mbank.menuid","39");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
        
       	menuLayout3.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",3);
				intent.putExtra("com.vstl.mbank.menuid","47");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
       
       	menuLayout4.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",4);
				intent.putExtra("com.vstl.mbank.menuid","64");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});
       	
       	menuLayout5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" , BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",5);
				intent.putExtra("com.vstl.mbank.menuid","76");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left);
				startActivity(intent);
			}
		});    
       	
       	menuLayout6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(index.this,MainActivity.class);
				intent.putExtra("com.vstl.mbank.welcomemsg" ,  BankActivity.welcomeMessage);
				intent.putExtra("com.vstl.mbank.menuposition",6);
				intent.putExtra("com.vstl.mbank.menuid","77");
				overridePendingTransition(MiscIds.slide_in_right, MiscIds.slide_out_left); 
				startActivity(intent);	
			}
		});    

        TextView titleView = (TextView)findViewById(ViewIds.id_titleView);
        ImageView logoutImage = (ImageView)findViewById(ViewIds.id_logoutImage); 
        // The logout icon only shows the exit dialog here; the process is not killed from this
        // screen's icon.
        logoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout2();
		       	}
			});
        // birthDateInt stays 0 when birthDate is empty; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException out of onCreate.
        int birthDateInt = 0;
        Log.d("TAG","mBirthDate : "+BankActivity.birthDate);	
        if(!BankActivity.birthDate.equals("")) birthDateInt = Integer.parseInt(BankActivity.birthDate);
        // Any positive value, for example "1", shows the dialog; 0 or a negative number shows
        // nothing.
        if(birthDateInt > 0){
    		final Handler handler1 = new Handler();
    		// The handler is created on the UI thread, so the dialog is built and shown there 500
    		// ms after onCreate returns.
    		handler1.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				// The dialog is kept in a field so the close listener can dismiss this same
    				// instance.
    				welcomeDialog = new Dialog(index.this,AttrIds.Theme2Dialog);
    				welcomeDialog.setContentView(LayoutIds.birthday_dialog);
    				TextView re = (TextView)welcomeDialog.findViewById(ViewIds.id_dialogClose);
    				re.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						welcomeDialog.dismiss();
    					}
    				});
    				welcomeDialog.show();
    				
    				}
    		}, 500);
        }
    }	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event){
		boolean result = false;
		switch (KeyCode){
			case KeyEvent.KEYCODE_BACK:
				if(event.getAction() == KeyEvent.ACTION_DOWN){
				    logout2();
				    result = true;
				}
				break;
			}
			return result;
	}
	@Override
    protected void onResume() {
		super.onResume();
		// When a restart was requested, kill the process shortly after resuming
		if (BankActivity.restartFlag == 1){
			Log.d("TAG", "onResume: "+BankActivity.restartFlag);
	      	  // The loop sleeps four times 50 ms, 200 ms in all, and the finally block kills the
	      	  // process even if the sleep is interrupted.
	      	  Thread thr = new Thread(){ 
				  public void run(){ 
					  try { 
						  	int wait = 0;
							while(wait<200){ 
								sleep(50);
								wait+=50;
							} 
						} catch(InterruptedException e){
						}finally{ 
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}; 
				thr.start();
		   }
		}
}
