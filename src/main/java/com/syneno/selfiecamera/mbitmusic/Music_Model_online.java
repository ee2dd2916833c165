/*
 * Holds one list item's path string and the flag that decides whether the adapter loads its
 * thumbnail.
 */
package com.syneno.selfiecamera.mbitmusic;

public class Music_Model_online {
    String strpath;
    boolean flag;

    public Music_Model_online(String strpath, boolean flag) {
        this.strpath = strpath;
        this.flag = flag;
    }

    public String getStrpath() {
        return strpath;
    }

    public boolean getflag() {
        return flag;
    }
}
