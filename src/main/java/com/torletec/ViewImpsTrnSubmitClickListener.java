/*
 * Validates the account choice and, when a network is available, starts the IMPS transaction query
 * in the background. The selected account text is stored on the activity before the network check.
 * A ViewImpsTrnResultHandler created here on the UI thread is passed with this listener to a new
 * ServiceCallThread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ViewImpsTrnSubmitClickListener implements View.OnClickListener{
		final viewimpstrn activity;
		final Spinner spinner;
		final AlertDialog.Builder builder;
		final TextView statusView; 
		final FrameLayout layout;
		
		ViewImpsTrnSubmitClickListener(viewimpstrn activity,final Spinner spinner,final AlertDialog.Builder builder, final TextView statusView,final FrameLayout layout) {
			this.activity = activity;
			this.spinner=spinner;
			this.builder=builder;
			this.statusView=statusView;
			this.layout=layout;
		}		
			
			public void onClick(View v) {				
				// The prompt entry, compared ignoring case, means no account was chosen, and no
				// request starts.
				if(spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.accountPrompt))){
					builder.setMessage(ResourceIds2.selectAccountMessage);
					builder.show();
					spinner.requestFocus(0);
				}else{
					// Stored even when the network check below then fails.
					activity.selectedAccount=spinner.getSelectedItem().toString();
					// Connectivity is checked through the activity's parent rather than the
					// activity itself.
					boolean isConnected=BankActivity.isNetworkAvailable(activity.getParent());
					if(!isConnected){
						builder.setMessage(ResourceIds2.noNetworkMessage);
						builder.show();
					}else{
						activity.progressDialog.show();
						// Built inside onClick, so the handler is bound to the UI thread's looper
						// and can update the table views.
						ViewImpsTrnResultHandler resultHandler = new ViewImpsTrnResultHandler(this);
						new ServiceCallThread(this,resultHandler).start();}
				}
				
			}			
		}
