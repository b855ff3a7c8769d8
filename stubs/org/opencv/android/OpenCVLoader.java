/*
 * Stand-in for Android OpenCV's native-library loader, which no registry serves for a JVM.
 * Own code: initLocal() loads the OpenCV natives packaged in org.openpnp:opencv.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initLocal() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
