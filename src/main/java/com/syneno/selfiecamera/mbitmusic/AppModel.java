/*
 * Carries an int image, a name and a path; the constructor sets all three and each getter returns
 * one of them unchanged.
 */
package com.syneno.selfiecamera.mbitmusic;

public class AppModel {
    int image;
    String name;
    String path;

    public AppModel(int image, String name, String path) {
        this.image = image;
        this.name = name;
        this.path = path;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
