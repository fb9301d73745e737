/*
 * Runs one demat script enquiry off the UI thread: it reads the ISIN and company name from the
 * listener's input fields, builds and signs the request XML on the activity reached through
 * listener.search, posts it as a form field, then checks and parses the reply. Results travel back
 * through fields on that activity, chiefly errorMessage and responseXml. Each exit path, including
 * failures, ends with handler.sendEmptyMessage(0) so the handler side can read them.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;






class SearchThread extends Thread {
    private final IsinSearchClickListener listener;
    private final Handler handler;

    SearchThread(IsinSearchClickListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Both fields are reset first so that a message or reply left over from an earlier
            // search is not read by the handler after this one.
            listener.search.errorMessage = "";
            listener.search.responseXml = "";
            listener.search.requestXml = listener.search.buildRequest(
                    listener.isinField.getText().toString(),
                    listener.companyField.getText().toString());
            // The signature is computed over the request before the checksum is appended, so it
            // covers only the bare request XML.
            listener.search.requestSignature = BankActivity.sha512Hash(listener.search.requestXml);
            listener.search.requestXml = BankActivity.appendChecksum(listener.search.requestXml,
                    listener.search.requestSignature);
            HttpClient client = BankActivity.createHttpClient();
            HttpParams httpParameters = client.getParams();
            // Both the connect timeout and the socket read timeout are 120000 ms, which is two
            // minutes each.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            String host1 = "http://203.0.113.13/CbsService/DematService.asmx/DematScriptEnquiry";
            HttpEntityEnclosingRequestBase request = new HttpPost(host1);
            List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
            nameValuePair.add(new BasicNameValuePair("strRequest", listener.search.requestXml));
            // The whole request XML travels as a single UTF-8 form-encoded field named strRequest.
            request.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            HttpEntity responseEntity = client.execute(request).getEntity();
            if (responseEntity != null) {
                // The reply is upper-cased once here, so every later tag, entity and prefix match
                // below is done in upper case.
                listener.search.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                // A reply starting with a doctype or an HTML error title is a web page rather than
                // service XML, and the two cases get different messages.
                if (listener.search.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.search.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.search.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.htmlPageErrorMessage);
                    else {
                        listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.serverErrorMessage);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // If the entity was null, responseXml is still the empty string and indexOf gives -1,
            // so that case also lands here as an invalid response.
            if (listener.search.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.invalidResponseMessage);
                handler.sendEmptyMessage(0);
                return;
            }
            // Decoding works on the upper-cased text, so the entity names are matched in upper
            // case, and ampersands are restored only after the angle brackets.
            String decodedXml = BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(
                    listener.search.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // The expected value is sha512Hash of the decoded VSTLRESPONSE body, wrapped again in
            // its own opening and closing tags.
            String responseHash = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(decodedXml, "VSTLRESPONSE")
                    + "</VSTLRESPONSE>");
            // The check runs only when a VSTLCHECKSUM tag appears, so a reply without one skips
            // it. The received value is trimmed and compared ignoring case.
            if (listener.search.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                String responseChecksum = BankActivity.extractXmlTag(decodedXml, "VSTLCHECKSUM");
                if (!responseHash.equalsIgnoreCase(responseChecksum.trim())) {
                    listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.invalidResponseMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // A RESULTCODE of "0" counts as success and leaves errorMessage empty. Any other code
            // puts the upper-cased RESULTDESC text into errorMessage.
            if (BankActivity.parseTagValueChecked(listener.search.responseXml, "RESULTCODE").equals("0")) {
                listener.search.errorMessage = "";
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.search.errorMessage = BankActivity.parseTagValueChecked(listener.search.responseXml,
                        "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
