/*
 * Function that turns a USSD response CharSequence into a String. A null input throws
 * NullPointerException.
 */
package app.ussd;

import java.util.function.Function;

/**
 * Maps a USSD response to its text.
 */
public final class ResponseTextMapper implements Function<CharSequence, String> {

    @Override
    public String apply(CharSequence response) {
        return response.toString();
    }

}
