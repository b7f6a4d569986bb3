/*
 * ObjectBox entity made of its id key and the message text.
 */
package smsgateway.sms8.io.models;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class SmsRecord {

    @Id
    public long id;
    public String message;

}
