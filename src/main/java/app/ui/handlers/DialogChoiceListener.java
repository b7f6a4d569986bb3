/*
 * Dialog button handler whose effect is picked by choice. 0 sets the static
 * SendMessagesService.userConfirmed flag, and any other value does nothing beyond the dialog's own
 * dismissal.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import smsgateway.sms8.io.services.SendMessagesService;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int choice;

    public DialogChoiceListener(int choice) {
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (choice) {
            case 0:
                SendMessagesService.userConfirmed = true;
                break;

            default:
                break;
        }
    }

}
