/*
 * Static helpers that check an email and a password, left-pad a string to a width, and URL-encode
 * text with a named charset.
 */
package br.com.selrelor.controller.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DataValidator {

    public static boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public static boolean isValidPassword(final String password) {
        // The pattern allows 6 to 100 characters, each a letter, digit or one of . _ @ - ! +;
        // because it is anchored at both ends, find() below behaves like a full match.
        String pattern = "^([a-zA-Z0-9\\.\\_\\@\\-\\!\\+]{6,100})$";
        return validateString(pattern, password);
    }


    private static boolean validateString(final String pattern, final String value) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);

        return m.find();
    }


    public static String FillValues(String campo, int tamanho_campo, String fillValues) {

        int i = 0;

        // One filler is prepended per missing character, counted from the starting length. For
        // campo "7", width 3 and filler "0" the result is "007", while filler "ab" gives "abab7".
        // A value already at the width is returned unchanged.
        for (i = campo.length(); i <= tamanho_campo - 1; i++) {
            campo = fillValues + campo;
        }

        return campo;
    }


    public static String encode(String s, String encode) {

        String out = s;

        try {
            // On an unsupported charset the exception is printed and the input is returned
            // unencoded.
            out = URLEncoder.encode(s, encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return out;
    }

}
