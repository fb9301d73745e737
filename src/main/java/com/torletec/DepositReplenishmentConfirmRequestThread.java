package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import z.e_2;

class DepositReplenishmentConfirmRequestThread extends Thread
{
  final DepositReplenishmentConfirmClickListener listener;
  final Handler handler;

  DepositReplenishmentConfirmRequestThread(DepositReplenishmentConfirmClickListener listener, Handler handler)
  {
    this.listener = listener;
    this.handler = handler;
  }

  public void run()
  {
    try
    {
      this.listener.activity.errorMessage = "";
      this.listener.activity.succeeded = Boolean.valueOf(false);
      if (this.listener.activity.emailPinRequired.booleanValue()) {
        this.listener.activity.requestXml = this.listener.activity.buildRequestXml(this.listener.tpinField.getText().toString(), this.listener.emailPinField.getText().toString(), 1);
      } else {
        this.listener.activity.requestXml = this.listener.activity.buildRequestXml(this.listener.tpinField.getText().toString(), "", 1);
      }

      this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
      this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);

      g_2 httpClient = BankActivity.createHttpClient();
      d_2 params = httpClient.b();
      c_2.h(params, 120000);
      c_2.i(params, 120000);

      z.b_2 request = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");

      List formFields = new ArrayList();
      formFields.add(new k_2("strRequest", this.listener.activity.requestXml));
      request.l(new y.a_2(formFields, "UTF-8"));

      j_2 entity = httpClient.a(request).c();
      if ((entity == null) || 
        (((!(this.listener.activity.responseXml = X.d_2.d(entity).toUpperCase()).toUpperCase().startsWith("<!DOCTYPE")) && (!this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))))
      {
        String unescaped = BankActivity.replaceAll2(BankActivity.replaceAll2(BankActivity.replaceAll2(this.listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
        // The response body must match the checksum sent along with it
        if (BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 ? BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM") : "0")) {
          if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
            this.listener.activity.errorMessage = (this.listener.activity.getResources().getString(ResourceIds2.transactionSuccessMessage) + BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "SCROLLID"));
            this.listener.activity.succeeded = Boolean.valueOf(true);
            this.handler.sendEmptyMessage(0);
            return;
          }

          this.listener.activity.succeeded = Boolean.valueOf(false);
          this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
          this.handler.sendEmptyMessage(0);
          return;
        }

        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.checksumMismatchMessage);
        this.handler.sendEmptyMessage(0);
        return;
      }

      if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.doctypeResponseMessage);
      else {
        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.serverErrorPageMessage);
      }

      this.handler.sendEmptyMessage(0);
      return;
    } catch (x.d_2 protocolException) {
      protocolException.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.protocolErrorMessage);
      this.handler.sendEmptyMessage(0);
      return;
    } catch (D.e_2 connectionException) {
      connectionException.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.connectionErrorMessage);
      this.handler.sendEmptyMessage(0);
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
      this.handler.sendEmptyMessage(0);
    }
  }
}
