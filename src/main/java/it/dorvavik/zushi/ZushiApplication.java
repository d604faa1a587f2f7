/*
 * Creates one AppConfiguration and one Carrello when the application starts and hands out those
 * same instances, so every screen shares the catalogue, user and cart.
 */
package it.dorvavik.zushi;

import android.app.Application;

public class ZushiApplication extends Application {

    private AppConfiguration appConfiguration;
    private Carrello carrello;

    @Override
    public void onCreate() {
        super.onCreate();
        appConfiguration = new AppConfiguration(getResources());
        carrello = new Carrello();
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public Carrello getCarrello() {
        return carrello;
    }

}
