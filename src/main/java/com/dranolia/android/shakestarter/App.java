package com.dranolia.android.shakestarter;

/**
 * An installed app as ListInstalledApps lists it: the same title, package and class name as a
 * favourite.
 */
public class App extends FavApps.FavApp {
}
