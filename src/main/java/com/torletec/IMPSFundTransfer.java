/*
 * Menu screen for IMPS transfers: one tappable layout opens IMPS_IFSCTransfer and the other opens
 * IMPS_MMIDTransfer, each through a plain Intent without extras. The back icon calls the inherited
 * showExitDialog, while the close icon finishes only this activity.
 */
package com.torletec;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import resources.LayoutIds;
import app.resources.ResourceIds;

public class IMPSFundTransfer extends BankActivity {

	private RelativeLayout ifscTransferLayout;
	private RelativeLayout mmidTransferLayout;
	private ImageView backIcon;
	private ImageView closeIcon;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, which Android requires, and the
		// window is then made fullscreen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mainView = inflater.inflate(LayoutIds.impsFundTransfer, null);
		setContentView(mainView);
		
		ifscTransferLayout=(RelativeLayout) findViewById(ResourceIds.ifscTransferLayout);
		mmidTransferLayout=(RelativeLayout) findViewById(ResourceIds.mmidTransferLayout);
		backIcon=(ImageView) findViewById(ResourceIds.backIcon);
		closeIcon=(ImageView) findViewById(ResourceIds.closeIcon);

		ifscTransferLayout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Each tap pushes a new activity on top, so leaving it returns to this menu.
				Intent intent=new Intent(IMPSFundTransfer.this,IMPS_IFSCTransfer.class);
				startActivity(intent);
			}
		});
		
		mmidTransferLayout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent intent=new Intent(IMPSFundTransfer.this,IMPS_MMIDTransfer.class);
				startActivity(intent);
			}
		});
		
    	backIcon.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				showExitDialog(IMPSFundTransfer.this);
			}
		});
    	
    	closeIcon.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				IMPSFundTransfer.this.finish();
			}
		});
	}
}
