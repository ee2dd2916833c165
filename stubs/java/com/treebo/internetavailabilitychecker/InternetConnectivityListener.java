// Stand-in for the connectivity-checker library's listener (no registry serves it).
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
