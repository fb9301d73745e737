/*
 * Runs a transfer submission off the UI thread. It builds the first-stage request through the
 * listener's activity, signs it with a SHA-512 checksum and posts it to the web service. It then
 * checks the reply for HTML error pages and for a matching VSTLCHECKSUM before it reads
 * RESULTCODE. All results go back through fields on that activity (message, success, scrollId,
 * smsSent, emailSent), and empty message 0 sent to the handler tells the UI thread they are ready.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;





class SubmitRequestThread extends Thread
{
    final GroupToWalletSubmitClickListener listener;
    final Handler handler;

    SubmitRequestThread(GroupToWalletSubmitClickListener listener, Handler handler)
    {
        this.listener = listener;
        this.handler  = handler;
    }

    @Override
    public void run()
    {
        try
        {
            // Clearing the outcome first keeps an earlier attempt's success or message from
            // surviving a run that fails.
            listener.activity.message = "";
            listener.activity.success = false;

            listener.activity.requestXml = listener.activity.buildRequestXml(0);

            // The hash is taken before the checksum is appended, so it covers only the bare
            // request.
            listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);

            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);

            HttpClient httpClient = BankActivity.createHttpClient();

            HttpParams params = httpClient.getParams();

            // 2 * 60 * 1000 = 120000 ms, which gives two minutes both to connect and to wait for
            // data on the socket.
            HttpConnectionParams.setConnectionTimeout(params, 2 * 60 * 1000);
            HttpConnectionParams.setSoTimeout(params, 2 * 60 * 1000);

            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Failures here go to the catches at the end. Protocol errors, connect timeouts and
            // any other exception each set their own error string and still signal the handler.
            HttpEntity response = httpClient.execute(httpPost).getEntity();

            if( response != null )
            {
                // Uppercasing the whole reply means every later match, entity names and tag names
                // alike, must be written in uppercase. For example, &lt; arrives as &LT;.
                listener.activity.responseXml = EntityUtils.toString(response).toUpperCase();

                // A reply that starts with a doctype or an HTML error title is a web page, not
                // service XML. Each of the two cases maps to its own error string and ends the
                // run.
                if( listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
                {
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR9);
                    else
                        listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR10);

                    handler.sendEmptyMessage(0);

                    return;
                }
            }

            //Parse the response
            String parsedResponseXml = BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"),"&AMP;", "&");

            // After unescaping, the VSTLRESPONSE content is wrapped in its tags again, so the
            // local hash covers the whole element.
            String innerXml = BankActivity.extractXmlTag(parsedResponseXml,"VSTLRESPONSE");
            String xml      = "<VSTLRESPONSE>" + innerXml + "</VSTLRESPONSE>";
            String checksum = BankActivity.sha512Hash(xml);

            String extractedChecksum = "0";

            // Without a VSTLCHECKSUM tag, the placeholder "0" is what gets compared. indexOf must
            // be above 0, so a tag at position 0 is not counted.
            if(listener.activity.responseXml.indexOf("VSTLCHECKSUM")>0)
                extractedChecksum   = BankActivity.extractXmlTag(parsedResponseXml,"VSTLCHECKSUM");

           // Case is ignored because the extracted checksum was uppercased along with the reply.
           if( ! ( checksum.equalsIgnoreCase(extractedChecksum) ))
           {
               //Error Message
               listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR11);

               handler.sendEmptyMessage(0);

               return;
           }

            //Check ResultCode
            if( BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE").equals("0") )//Success
            {
                // RESULTCODE 0 means success. The SCROLLID copied here is later sent as TSCROLLID
                // when buildRequestXml is given a non-zero type.
                listener.activity.message         = "";
                listener.activity.scrollId        = BankActivity.parseTagValueChecked(listener.activity.responseXml,"SCROLLID");
                listener.activity.smsSent         = BankActivity.parseTagValueChecked(listener.activity.responseXml,"SMSSENT");
                listener.activity.emailSent       = BankActivity.parseTagValueChecked(listener.activity.responseXml,"EMAILSENT");

                listener.activity.success = true;

                handler.sendEmptyMessage(0);

                return;
            }

            //Get the Result Description
            listener.activity.success     = false;
            // Any other result code leaves success false and shows the server's RESULTDESC text as
            // the message.
            listener.activity.message     = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTDESC");

            handler.sendEmptyMessage(0);

            return;

        }catch (ClientProtocolException e) {e.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR7);handler.sendEmptyMessage(0);}
        catch (ConnectTimeoutException ie) {ie.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR8);handler.sendEmptyMessage(0);}
        catch (Exception e) {e.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR6);handler.sendEmptyMessage(0);}
    }
}
