/*
 * Fetches the server's current date and time. The class is abstract and serves only as the type
 * handed to RequestBuilder and as the holder of the static getDate.
 */
package br.com.selrelor.model;

import android.annotation.SuppressLint;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;

import com.orm.dsl.Table;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Table
public abstract class System extends Model {

    public static final String ACTION_GET_DATE = "getData";

    /**
     * Sends a blocking GET with the getData action and parses the text reply in the device's
     * default time zone. It returns null when there is no reply or the reply does not match the
     * pattern. A new SimpleDateFormat is created on each call because instances are not
     * thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDate() {
        RequestBuilder<System> requestBuilder = new RequestBuilder<>(System.class);
        requestBuilder.addAction(new Action(ACTION_GET_DATE));

        String response = Netlib.getInstance().request(Request.Method.GET, requestBuilder);
        if (response != null) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                return format.parse(response);
            } catch (ParseException e) {
                return null;
            }
        }

        return null;
    }

}
