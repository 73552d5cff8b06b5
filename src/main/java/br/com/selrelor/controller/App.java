package br.com.selrelor.controller;

import android.app.Application;

import br.com.selrelor.bim.BimRequest;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.forecast.Forecast;
import br.com.selrelor.netlib.Netlib;

/**
 * Sets up the process-wide services before any screen starts: the network library with the
 * database, the session cookie, the weather service and the BIM viewer service. Their settings
 * are resource values (values/settings.xml).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Netlib.init must come before getInstance, on which buildSession is called.
        Netlib.init(this, getString(R.string.endpoint), getString(R.string.route));
        Netlib.getInstance().buildSession(getString(R.string.session_cookie));

        Forecast.init(getString(R.string.darksky_key));

        BimRequest.init(this, getString(R.string.bim_endpoint));
    }

    /**
     * The platform calls onTerminate only in emulated processes, so this cleanup does not run on
     * devices.
     */
    @Override
    public void onTerminate() {
        LocationProvider.terminate();
        Netlib.terminate();

        super.onTerminate();
    }

}
