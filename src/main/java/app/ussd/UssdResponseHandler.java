/*
 * Hands a USSD reply to a SendMessagesService thread waiting on the service's ussdLock. The result
 * goes into the first slot of the shared responses array, and notify wakes one waiter on that
 * lock. Only the first reply or failure counts, because both callbacks do nothing once the slot is
 * non-empty.
 */
package app.ussd;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Optional;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.services.SendMessagesService;

/**
 * Handles a USSD response gotten from the execution of a USSD code.
 */
public final class UssdResponseHandler extends TelephonyManager.UssdResponseCallback {

    public final SendMessagesService service;
    public final String ussdCode;
    public final int requestId;
    public final String[] responses;

    public UssdResponseHandler(SendMessagesService service, String ussdCode, int requestId, String[] responses) {
        this.service = service;
        this.ussdCode = ussdCode;
        this.requestId = requestId;
        this.responses = responses;
    }

    @Override
    public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
        super.onReceiveUssdResponse(telephonyManager, request, response);

        if (TextUtils.isEmpty(responses[0])) {
            // The response is turned into text by ResponseTextMapper, and an empty string is
            // stored when the mapping yields null.
            responses[0] = Optional.of(response).map(new ResponseTextMapper()).orElse("");

            synchronized (service.ussdLock) {
                service.ussdLock.notify();
            }
        }
    }

    @Override
    public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
        super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);

        if (TextUtils.isEmpty(responses[0])) {
            // A failure stores the localized failure message, so the waiting thread finds the slot
            // filled in either case.
            responses[0] = service.getString(R.string.ussd_request_failed);

            synchronized (service.ussdLock) {
                service.ussdLock.notify();
            }
        }
    }

}
