package com.torletec;

import android.os.CountDownTimer;

/**
 * An implementation of android.os.CountDownTimer 
 * that prompts for the OTP while it runs and
 * clears the prompt when the time is up
 */
class TransferToMpesaOtpCountDownTimer extends CountDownTimer
{

   

    final TransferToMpesaResultHandler resultHandler;

    TransferToMpesaOtpCountDownTimer(final TransferToMpesaResultHandler resultHandler, final long totalInterval,
                      final long timeSlice)
    {
        // 1st Param is the total 
        //in ms of the 
        //3 minutes interval, 2nd 
        //Param is the minor tick interval of 100 ms
        super(totalInterval, timeSlice);

        this.resultHandler = resultHandler;
    }

    @Override
    public void onTick(long millisUntilFinished) 
    {
    	resultHandler.submitListener.transfer.statusText.setText("Please enter the OTP Sent Shortly to complete the transaction");
    }

    @Override
    public void onFinish() 
    {
        resultHandler.submitListener.transfer.otpTimer.cancel();
    	resultHandler.submitListener.transfer.otpTimer = null;
    	resultHandler.submitListener.transfer.statusText.setText("");
    }
}
